/*
 * Gives mapped entities an identity based on the subclass's primary key, a shallow clone, and
 * reflective property access through Commons BeanUtils. equals and hashCode both call
 * getPrimaryKey. When a key is present, two entities are equal if their keys match and their
 * runtime classes are identical, and the hash is the key's hash. get and set turn the library's
 * checked exceptions into unchecked ones, and toStringBuffer reads every bean property through
 * get.
 */
package com.privilix.core.entity;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;

@MappedSuperclass
public abstract class BaseAbstractEntity implements Serializable,Cloneable{
	private static final long serialVersionUID = 1496721991688133647L;

	/**
	 * 取出主键
	 */
	@Transient
	public abstract String getPrimaryKey();

	@Override
	@Transient
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o == null) {
			return false;
		} else {
			if (o instanceof BaseAbstractEntity) {
				BaseAbstractEntity e = (BaseAbstractEntity) o;
				String thisId = this.getPrimaryKey();
				String otherId = e.getPrimaryKey();
				// A null key and an empty key both count as absent. With no key on either side,
				// the comparison falls back to the final toString, which is Object's
				// class-name-and-identity-hash form.
				if (StringUtils.isEmpty(thisId) && StringUtils.isEmpty(otherId)) {
					return (this.toString().equals(o.toString()));
				} else {
					return StringUtils.equals(thisId, otherId)
							&& this.getClass().equals(e.getClass());
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * 与equals一致:有主键时按主键取散列值
	 */
	@Override
	@Transient
	public int hashCode() {
		String id = this.getPrimaryKey();
		// Keyless entities use the identity hash, which matches the toString fallback in equals.
		return StringUtils.isNotEmpty(id) ? id.hashCode() : super.hashCode();
	}

	@Override
	@Transient
	public Object clone() {
		try {
			// Object.clone makes a shallow field copy, and the catch cannot fire because the class
			// implements Cloneable.
			return super.clone();
		} catch (CloneNotSupportedException neverHappens) {
			throw new InternalError("Unable to clone object of type ["
					+ this.getClass().getName() + "]");
		}
	}
	/**
	 * @param containedNullValue
	 *            true,所有的字段都编进去;false,不编入为空的字段。
	 */
	@Transient
	public StringBuffer toStringBuffer(boolean containedNullValue) {
		StringBuffer buffer = new StringBuffer();
		// Bean introspection also exposes getPrimaryKey as a property named primaryKey, so it
		// appears in the output.
		PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(this);
		for (int i = 0; i < descriptors.length; ++i) {
			if (!"class".equals(descriptors[i].getName())) {
				Object value = this.get(descriptors[i].getName());
				// Each entry ends with a comma. For example, id="7" and name=null give "id=7,"
				// when nulls are excluded.
				String str = descriptors[i].getDisplayName() + "=" + value
						+ ",";
				if (!containedNullValue) {
					if (value != null) {
						buffer.append(str);
					}
				} else {
					buffer.append(str);
				}
			}
		}
		return buffer;
	}
	@Override
	@Transient
	public final String toString() {
		return super.toString();
	}
	@Transient
	public Object get(String attribute) {
		try {
			return PropertyUtils.getProperty(this, attribute);
		} catch (IllegalAccessException e) {
			throw new SecurityException(e.getCause());
		} catch (InvocationTargetException e) {
			throw new UndeclaredThrowableException(e.getCause());
		} catch (NoSuchMethodException e) {
			throw new UndeclaredThrowableException(e.getCause());
		}
	}
	@Transient
	public void set(String attribute, Object value) {
		try {
			PropertyUtils.setProperty(this, attribute, value);
		} catch (IllegalAccessException e) {
			throw new SecurityException(e.getCause());
		} catch (InvocationTargetException e) {
			throw new UndeclaredThrowableException(e.getCause());
		} catch (NoSuchMethodException e) {
			throw new UndeclaredThrowableException(e.getCause());
		}
	}
}
