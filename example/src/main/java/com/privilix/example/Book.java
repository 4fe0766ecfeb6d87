/*
 * Book entity mapped to the book table through annotations on its getters. Its String id is
 * generated by the OID generator for the target table book. The status field stores a code, and it
 * is marked with @EnumClass(DataStatus.class) so that JSON output shows the label.
 */
package com.privilix.example;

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

/**
 * 图书,主键为sm_sequence中的OID,状态存DataStatus的代码
 */
@Entity
@Table(name = "book")
public class Book extends BaseAbstractEntity {
	private static final long serialVersionUID = 5237081648293765412L;

	private String id;
	private String name;
	private String status;

	/**
	 * With the annotations on getters, Hibernate uses property access for every mapped column.
	 */
	@Id
	@GeneratedValue(generator = "oid")
	@GenericGenerator(name = "oid", strategy = "com.privilix.core.orm.hibernate.HibernateOIDGenerator",
			parameters = @Parameter(name = "target_table", value = "book"))
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Marks the name column unique in the mapping; isPropertyUnique can check a new name before
	 * saving.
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

	@Transient
	public String getPrimaryKey() {
		return id;
	}
}
