/*
 * Base handler for one SFP request: execute records the request and the caller address taken from
 * the request head, and createResponseSfp later builds a reply that echoes that request's id and
 * version. Subclasses therefore override execute, call it first, and reply afterwards.
 */
package com.lormelio.gcf.sfp;

import com.lormelio.common.log.Loggers;
import com.lormelio.gcf.sfp.protocol.Head;
import com.lormelio.gcf.sfp.protocol.Result;
import com.lormelio.gcf.sfp.protocol.Sfp;
import com.lormelio.gcf.sfp.protocol.SfpResponse;

import java.net.Socket;

import org.slf4j.Logger;

/**
 * 代理处理器
 *
 */
public class SfpAdaptorHandler implements SfpHandler {

	/**
	 * 日志
	 */
	protected static Logger log = Loggers.get();
	/**
	 * 收报
	 */
	protected Sfp sfpRequest;
	
	/**
	 * 传输
	 */
	protected SfpTransfer sfpTransfer;
	/**
	 * 远程IP地址
	 */
	protected String remoteAddress;

	@Override
	public void execute(Socket socket, Sfp sfpRequest) throws Exception {
		this.sfpRequest = sfpRequest;
		remoteAddress = sfpRequest.getHead().getAddress();
	}

	/**
	 * 创建应答报文
	 * @param code
	 * @param desc
	 * @return
	 */
	protected Sfp createResponseSfp(String code, String desc) {
		// Only the id and version are copied, and execute must have run before this, since
		// sfpRequest is read here.
		Head responseHead = new Head();
		responseHead.setId(sfpRequest.getHead().getId());
		responseHead.setVersion(sfpRequest.getHead().getVersion());
		SfpResponse response = new SfpResponse();
		response.setResult(new Result(code, desc));
		Sfp sfpResponse = new Sfp();
		sfpResponse.setHead(responseHead);
		sfpResponse.setResponse(response);
		return sfpResponse;
	}
}
