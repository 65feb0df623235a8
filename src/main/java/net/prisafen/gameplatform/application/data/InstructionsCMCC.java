/*
 * Holds the parts of a billing instruction string and joins them in one fixed order: fee type,
 * CPID, service id, consume code, FID, package id, sign and CPParam. Defaults are given for the
 * fixed-width parts; CPID, CPServiceID and ConsumeCode have none.
 */
package net.prisafen.gameplatform.application.data;

import net.prisafen.gameplatform.util.L;

public class InstructionsCMCC {

	// 计费类型 默认为12 不用修改
	private String FeeType = "12";

	private String CPID;
	private String CPServiceID;
	private String ConsumeCode;

	// 应用程序标识 默认为1000 不用修改
	private String FID = "1000";

	// 格式为12位的数字字符串，如"101010101010"
	private String PackageID = "000000000000";

	// 默认为6个0
	// 格式为六位数字
	private String CPSign = "000000";

	// 透传字段，前面用0补齐
	// 格式是定长16位，前面填充'0'
	private String CPParam = "0000000000000000";

	// isp 供应商(移动 联通 电信)
	private String isp;

	public String getIsp() {
		return isp;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	// 游戏名称
	private String gameName;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getFeeType() {
		return FeeType;
	}

	public void setFeeType(String feeType) {
		FeeType = feeType;
	}

	public String getCPID() {
		return CPID;
	}

	public void setCPID(String cPID) {
		CPID = cPID;
	}

	public String getCPServiceID() {
		return CPServiceID;
	}

	public void setCPServiceID(String cPServiceID) {
		CPServiceID = cPServiceID;
	}

	public String getConsumeCode() {
		return ConsumeCode;
	}

	public void setConsumeCode(String consumeCode) {
		ConsumeCode = consumeCode;
	}

	public String getFID() {
		return FID;
	}

	public void setFID(String fID) {
		FID = fID;
	}

	public String getPackageID() {
		return PackageID;
	}

	public void setPackageID(String packageID) {
		PackageID = packageID;
	}

	public String getCPSign() {
		return CPSign;
	}

	public void setCPSign(String cPSign) {
		CPSign = cPSign;
	}

	public String getCPParam() {
		// Left-pads with zeros to 16 characters and stores the padded value back, so "123" becomes
		// thirteen zeros followed by "123". Longer values are only logged and returned as they
		// are; a null value throws here.
		if (CPParam.length() < 16) {
			CPParam = "0000000000000000".substring(0, 16 - CPParam.length()) + CPParam;
		} else if (CPParam.length() > 16) {
			L.e("orderNo", "服务器返回的订单号有错误");
		}
		return CPParam;
	}

	public void setCPParam(String cPParam) {
		CPParam = cPParam;
	}

	/**
	 * @return 向C2发起下发指令
	 */
	public String getInstructions() {
		// Plain concatenation with no separators, so each part's length fixes where the next
		// begins; a null part appears as the text null.
		return this.getFeeType() + this.getCPID() + this.getCPServiceID() + this.getConsumeCode() + this.getFID()
				+ this.getPackageID() + this.getCPSign() + this.getCPParam();
	}

	/***
	 * 
	 * 重载下发指令<br>
	 * 
	 * @param sConsumeCode
	 *            计费代码
	 */
	public String getInstructions(String sConsumeCode) {
		// Same layout, but the given code replaces ConsumeCode in the result without changing the
		// stored field.
		return this.getFeeType() + this.getCPID() + this.getCPServiceID() + sConsumeCode + this.getFID()
				+ this.getPackageID() + this.getCPSign() + this.getCPParam();
	}

}
