package com.lormelio.gcf.sfp;

/**
 * SFP处理器工厂
 *
 */
public class SfpHandlerFactory {

	/**
	 * 获取SFP处理实例
	 * 
	 * @param operation
	 * @param datatype
	 * @return
	 */
	public SfpHandler getInstance(String operation, String datatype) {
		return null;
	}
}
