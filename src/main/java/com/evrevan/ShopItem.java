/*
 * Plain mutable record for one shop entry, filled field by field by ShopXmlHandler from child
 * elements of the same names.
 */
package com.evrevan;

public final class ShopItem {
	public String itemId;   //商品id
	public String itemName; //商品名
	public byte itemType;  //商品类型
	public short prize;   //商品价格
	public String desc;
	public byte saleType;  //销售类型
	public byte funcType;  //功能类型
	public short picId;   //图片id
}
