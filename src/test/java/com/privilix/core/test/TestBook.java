/*
 * Hibernate entity for table test_book that serves as shared test data for the utility and web
 * tests. Its string id comes from a custom OID generator given the target table. Status values are
 * tied to the DataStatus enum through @EnumClass. The mapping annotations sit on getters, so
 * Hibernate uses property access.
 */
package com.privilix.core.test;

import com.privilix.core.entity.BaseAbstractEntity;
import com.privilix.core.entity.EnumClass;
import com.privilix.core.enums.DataStatus;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/** 测试实体,主键由HibernateOIDGenerator生成 */
@Entity
@Table(name = "test_book")
public class TestBook extends BaseAbstractEntity {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String status;
	private Integer price;

	public TestBook() {
	}

	/**
	 * Leaves id null so the configured generator assigns it on save.
	 */
	public TestBook(String name, String status, Integer price) {
		this.name = name;
		this.status = status;
		this.price = price;
	}

	@Id
	@GeneratedValue(generator = "oid")
	@GenericGenerator(name = "oid", strategy = "com.privilix.core.orm.hibernate.HibernateOIDGenerator",
			parameters = @Parameter(name = "target_table", value = "test_book"))
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The unique name means saving a second book with an existing name fails.
	 */
	@Column(unique = true)
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@EnumClass(DataStatus.class)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getPrice() {
		return price;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	@Transient
	public String getPrimaryKey() {
		return id;
	}
}
