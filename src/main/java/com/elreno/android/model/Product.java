/*
 * Holds product data read and written only through getter and setter pairs: ids for the product,
 * paper and binding, a name, a photo file object id, a summary, two prices and a page value. The
 * fields are declared after the accessors, which Java allows. Nothing is validated or derived;
 * each getter returns what its setter last stored, or null or 0.0 before that.
 */
package com.elreno.android.model;

public class Product {
			//> 产品Id
			private String ProductId;
			private String PaperId;
			private String Content;
			public String getPaperId() {
				return PaperId;
			}
			public void setPaperId(String paperId) {
				PaperId = paperId;
			}
			public String getBindingId() {
				return BindingId;
			}
			public void setBindingId(String bindingId) {
				BindingId = bindingId;
			}
			public String getContent() {
				return Content;
			}
			public void setContent(String content) {
				Content = content;
			}
			public String getProductId() {
				return ProductId;
			}
			public void setProductId(String productId) {
				ProductId = productId;
			}
			public String getName() {
				return Name;
			}
			public void setName(String name) {
				Name = name;
			}
			public String getAppPhoto() {
				return AppPhoto;
			}
			public void setAppPhoto(String appPhoto) {
				AppPhoto = appPhoto;
			}
			public String getSummary() {
				return Summary;
			}
			public void setSummary(String summary) {
				Summary = summary;
			}
			/**
			 * Kept as a double, so prices carry binary floating-point rounding.
			 */
			public double getBasePrice() {
				return BasePrice;
			}
			public void setBasePrice(double basePrice) {
				BasePrice = basePrice;
			}
			public double getOriginalPrice() {
				return OriginalPrice;
			}
			public void setOriginalPrice(double originalPrice) {
				OriginalPrice = originalPrice;
			}
			/**
			 * Pages is a String, not a number, and is returned without parsing.
			 */
			public String getPages() {
				return Pages;
			}
			public void setPages(String pages) {
				Pages = pages;
			}
			/**
			 * Shared by getBindingId and setBindingId above.
			 */
			private String BindingId;
			//> 名称
			private String Name;
			//> 产品图片 文件对象Id
			private String AppPhoto;
			//> 描述
			private String Summary;
			//> 基础价格,单本最低价格
			private double BasePrice;
			//> 吊牌价
			private double OriginalPrice;
			private String Pages;
}
