/*
 * The purchase details a game passes in, all kept as strings. The class is Serializable, so the
 * whole object can go into an Intent or Bundle extra. It only holds values and does no checks.
 */
package com.valtaren.libs.pay;

import java.io.Serializable;

/**
 * 游戏传入的支付信息.
 */
public class RkPayInfo implements Serializable {

	/**
	 * A fixed id keeps serialized objects readable across builds, as long as the fields stay
	 * compatible. Changing it makes earlier serialized objects fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String serverId;
	private String productId;
	private String productName;
	private String productInfo;
	private String productCount;
	private String cpOrderId;
	/**
	 * The price is kept as text. Nothing here parses it or checks its format.
	 */
	private String price;
	private String cpGameInfo;
	private String cpServer;
	private String cpExt;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(String productInfo) {
		this.productInfo = productInfo;
	}

	public void setProductCount(String productCount) {
		this.productCount = productCount;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCpGameInfo() {
		return cpGameInfo;
	}

	public void setCpGameInfo(String cpGameInfo) {
		this.cpGameInfo = cpGameInfo;
	}

	public String getCpServer() {
		return cpServer;
	}

	public void setCpServer(String cpServer) {
		this.cpServer = cpServer;
	}

	public String getCpExt() {
		return cpExt;
	}

	public void setCpExt(String cpExt) {
		this.cpExt = cpExt;
	}
}
