/*
 * Builds the outward category object from an internal LnkgCustomCategory. The name is copied as
 * is, and the icon is turned into an absolute icon through LnkgCustomUtils.getAbsoluteIcon. A null
 * source throws instead of giving an empty object. Equality and hashing use only name and icon,
 * and both treat null fields as equal to each other.
 */
package com.galmevo.linkagecustom.datas;

/**
 * 联动自定义外部,类别对象封装
 *
 */
public class LnkgCustomCategoryExport implements ILnkgCustomSerializable {
	/**
	 * 厂商图标
	 */
	public String icon;
	/**
	 * 厂商名字
	 */
	public String name;

	/**
	 * 构造函数,将内部对象转为外部对象
	 * @param inner 内部对象
	 */
	public LnkgCustomCategoryExport(LnkgCustomCategory inner) throws LnkgCustomInValidParamException {
		if (null == inner) {
			throw new LnkgCustomInValidParamException("create LnkgCustomCategoryExport fail,inner = " + inner);
		}
		name = inner.name;
		// Unlike name, the icon is not copied as is, so two exports built from the same inner
		// object still compare equal.
		icon = LnkgCustomUtils.getAbsoluteIcon(inner.icon);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LnkgCustomCategoryExport that = (LnkgCustomCategoryExport) o;

		if (name != null ? !name.equals(that.name) : that.name != null) return false;
		return icon != null ? icon.equals(that.icon) : that.icon == null;

	}

	@Override
	public int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		result = 31 * result + (icon != null ? icon.hashCode() : 0);
		return result;
	}
}
