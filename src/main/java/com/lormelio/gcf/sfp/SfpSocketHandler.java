/*
 * Serves one accepted connection: it reads an SFP message, answers TEST itself, and otherwise
 * passes the socket and request to the handler the factory picks by operation and type. It repeats
 * while the request head asks for keep-alive. Any failure is answered with result 9999 and ends
 * the loop, after which the socket is recycled or closed.
 */
package com.lormelio.gcf.sfp;

import com.lormelio.common.log.Loggers;
import com.lormelio.gcf.sfp.protocol.Head;
import com.lormelio.gcf.sfp.protocol.Result;
import com.lormelio.gcf.sfp.protocol.ResultCode;
import com.lormelio.gcf.sfp.protocol.Sfp;
import com.lormelio.gcf.sfp.protocol.SfpResponse;
import com.lormelio.gcf.util.Communication;
import com.lormelio.gcf.util.SocketRecycler;

import java.io.IOException;
import java.net.Socket;

import org.slf4j.Logger;

/**
 * 网络SFP处理器
 *
 */
public class SfpSocketHandler implements Runnable {

	/**
	 * 日志
	 */
	static Logger log = Loggers.get();
	
	/**
	 * 套接字
	 */
	Socket socket;
	
	/**
	 * 处理器工厂
	 */
	SfpHandlerFactory sfpHandlerFactory;
	
	/**
	 * 回收者
	 */
	SocketRecycler socketRecycler;
	
	/**
	 * 保持连接
	 */
	boolean keepAlived = false;
	
	public SfpSocketHandler(Socket socket, SfpHandlerFactory sfpHandlerFactory, SocketRecycler socketRecycler){
		this.socket = socket;
		this.sfpHandlerFactory = sfpHandlerFactory;
		this.socketRecycler = socketRecycler;
	}

	@Override
	public void run() {
		run: do {
			Sfp sfpRequest = new Sfp();
			try {
				String msg = Communication.readMessage(socket);
				log.trace("receive request msg:\n" + msg);
				sfpRequest.fromMsg(msg);
				Head sfpHead = sfpRequest.getHead();
				// Keep-alive is read from each request, so a later request can turn it off and end
				// the loop after that request.
				keepAlived = sfpHead.isKeepalived();
				String operation = null;
				String dataType = null;
				try{
					operation = sfpRequest.getRequest().getOperation();
					dataType = sfpRequest.getRequest().getType();
				}catch(Exception e){
					// A message without a readable operation or type ends the connection with no
					// reply.
					break run;
				}
				// 连接测试
				if("TEST".equals(operation)){
					SfpResponse response = new SfpResponse();
					response.setResult(new Result(ResultCode.SUCCESS, "CONN SUCCESS"));
					Sfp sfpResponse = new Sfp();
					// The reply reuses the request head as is, and a test always ends the
					// connection whatever keep-alive says.
					sfpResponse.setHead(sfpRequest.getHead());
					sfpResponse.setResponse(response);
					Communication.sendMessage(sfpResponse.toMsg(), socket);
					break run;
				}
				// 获取对应处理器
				SfpHandler sfpHandler = sfpHandlerFactory.getInstance(operation, dataType);
				// Any reply is up to the handler, which gets the socket; returning normally lets
				// the loop read the next request when keep-alive is set.
				sfpHandler.execute(socket, sfpRequest);
			} catch (Exception e) {
                log.error("sfp - execute sfp error", e);
                Head responseHead = new Head();
                // The head can be missing when parsing failed, so the error reply then goes out
                // with an empty head.
                if(null != sfpRequest.getHead()){
                	responseHead.setId(sfpRequest.getHead().getId());
                    responseHead.setVersion(sfpRequest.getHead().getVersion());
                }
                SfpResponse response = new SfpResponse();
                response.setResult(new Result("9999", e.getMessage()));
                Sfp sfpResponse = new Sfp();
                sfpResponse.setHead(responseHead);
                sfpResponse.setResponse(response);
                try {
                	Communication.sendMessage(sfpResponse.toMsg(), socket);
                    log.debug("sfp - response error msg");
                } catch (IOException ioe) {
                    log.error("sfp - response error msg exception", ioe);
                }
                break run;
			} finally {
				// This runs after every pass, including the breaks above; with keep-alive off it
				// stops the loop even after a handled request.
				if(!keepAlived){
					break run;
				}
			}
		} while (keepAlived);
		// The loop has ended, so the connection is done: the socket goes to the recycler, or is
		// closed when there is none.
		if(null != socketRecycler){
			socketRecycler.recycle(socket);
		} else {
			Communication.close(socket);
		}
	}
}
