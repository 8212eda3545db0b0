/*
 * Tests the SFP server and SfpTransferDefault. A single server for the whole class is started in
 * @BeforeAll on port 0, with a handler only for PUT FILE that writes into the JUnit temp folder.
 * The tests cover TEST replies, closing after a kept-alive TEST, two PUTs on one kept-alive
 * connection, the 9999 answer for an unhandled operation, refusing a name outside the target
 * folder, speed-limit pacing and the receive timeout. The static dir, server and port are shared
 * by every test, so no test may stop the server. The name, speed and timeout tests drive a
 * transfer over a SocketPair or a silent socket instead of the server.
 */
package com.lormelio.gcf.sfp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lormelio.gcf.sfp.protocol.FileMeta;
import com.lormelio.gcf.sfp.protocol.ResultCode;
import com.lormelio.gcf.sfp.protocol.Sfp;
import com.lormelio.gcf.util.SocketPair;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SfpServerTest {

	/**
	 * Static, so one folder serves the whole class; the handler writes into it and the tests read
	 * from it.
	 */
	@TempDir
	static Path dir;

	static SfpServerImpl server;
	static int port;

	/** Stores a PUT FILE request's first file under the test folder and answers SUCCESS. */
	static class PutFileHandler extends SfpAdaptorHandler {
		@Override
		public void execute(Socket socket, Sfp sfpRequest) throws Exception {
			super.execute(socket, sfpRequest);
			FileMeta fileMeta = sfpRequest.getRequest().getContents().getFileMetas().get(0);
			SfpTransferDefault transfer = new SfpTransferDefault();
			transfer.setConnection(socket);
			// Writes the file under the metadata's name; the PUT test reads it back from
			// dir.resolve(name).
			transfer.receiveFileData(dir.toString(), fileMeta.getName(), fileMeta.getLength());
			// Sent on the request's own socket; the PUT test checks that the reply carries the
			// request's head id.
			transfer.sendSfpMessage(createResponseSfp(ResultCode.SUCCESS, "stored " + fileMeta.getName()));
		}
	}

	@BeforeAll
	static void start() throws InterruptedException {
		SfpConfig config = new SfpConfig();
		config.address = "127.0.0.1";
		config.port = 0;
		config.backlog = 50;
		server = new SfpServerImpl(config, null, new SfpHandlerFactory() {
			@Override
			public SfpHandler getInstance(String operation, String datatype) {
				return "PUT".equals(operation) && "FILE".equals(datatype) ? new PutFileHandler() : null;
			}
		});
		// The server is only used once isRunning is true, and then the bound port is read from
		// serverSocket; the wait has no limit.
		server.start();
		while (!server.isRunning) {
			Thread.sleep(10);
		}
		port = server.serverSocket.getLocalPort();
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	static Sfp request(String id, String operation, String type, boolean keepAlive) {
		Sfp sfp = Sfps.make();
		sfp.getHead().setId(id);
		sfp.getHead().setVersion("1");
		// Sets the head's keepalived flag, which decides whether the server keeps the connection
		// for a further request.
		sfp.getHead().setKeepalived(keepAlive);
		sfp.getRequest().setOperation(operation);
		sfp.getRequest().setType(type);
		return sfp;
	}

	static byte[] bytes(int size) {
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// The cast wraps around, e.g. i = 9 gives 279, stored as 23, so the pattern varies and
			// a shifted or cut copy would not compare equal.
			data[i] = (byte) (i * 31);
		}
		return data;
	}

	static SfpTransferDefault open() throws IOException {
		SfpTransferDefault transfer = new SfpTransferDefault();
		transfer.open("127.0.0.1", port, 2000);
		return transfer;
	}

	@Test
	void testRequestIsAnsweredByServer() throws IOException {
		SfpTransferDefault transfer = open();
		try {
			transfer.sendSfpMessage(request("t-1", "TEST", "MSG", false));
			Sfp reply = transfer.receiveResponse(5000);

			// "0000" and "CONN SUCCESS" are the server's answer to TEST.
			assertEquals("0000", reply.getResponse().getResult().getCode());
			assertEquals("CONN SUCCESS", reply.getResponse().getResult().getDesc());
		} finally {
			transfer.close();
		}
	}

	@Test
	void keptAliveTestClosesTheConnectionAfterItsReply() throws IOException {
		SfpTransferDefault transfer = open();
		try {
			transfer.sendSfpMessage(request("t-2", "TEST", "MSG", true));
			assertEquals("0000", transfer.receiveResponse(5000).getResponse().getResult().getCode());

			// Even with keepalived set, TEST ends the connection: -1 is end of stream.
			assertEquals(-1, transfer.socket.getInputStream().read());
		} finally {
			transfer.close();
		}
	}

	@Test
	void putFilesOnOneKeptAliveConnectionAreStoredAndAnswered() throws IOException {
		SfpTransferDefault transfer = open();
		try {
			// 100 fits in one 8192-byte block; 20000 needs three.
			int[] sizes = {100, 20000};
			for (int i = 0; i < sizes.length; i++) {
				String name = "put-" + i + ".bin";
				Sfp sfp = request("p-" + i, "PUT", "FILE", true);
				FileMeta fileMeta = new FileMeta();
				fileMeta.setName(name);
				fileMeta.setLength(sizes[i]);
				sfp.getRequest().getContents().addFile(fileMeta);
				transfer.sendSfpMessage(sfp);
				// Uses the byte-array overload; the bytes must follow the message, as the handler
				// reads them after the request.
				transfer.sendFileData(bytes(sizes[i]));
				Sfp reply = transfer.receiveResponse(5000);

				assertEquals(ResultCode.SUCCESS, reply.getResponse().getResult().getCode());
				// Each reply carries its own request's id, so two PUTs on one connection don't get
				// mixed up.
				assertEquals("p-" + i, reply.getHead().getId());
				assertArrayEquals(bytes(sizes[i]), Files.readAllBytes(dir.resolve(name)));
			}
		} finally {
			transfer.close();
		}
	}

	@Test
	void operationWithoutHandlerIsAnswered9999() throws IOException {
		SfpTransferDefault transfer = open();
		try {
			// The factory returns null for GET FILE, so the server answers 9999 instead of running
			// a handler.
			transfer.sendSfpMessage(request("g-1", "GET", "FILE", false));
			Sfp reply = transfer.receiveResponse(5000);

			assertEquals("9999", reply.getResponse().getResult().getCode());
			assertEquals("g-1", reply.getHead().getId());
		} finally {
			transfer.close();
		}
	}

	@Test
	void nameOutsideFolderIsRefusedBeforeReading() throws IOException {
		Socket[] pair = SocketPair.open();
		Socket peer = pair[0];
		Socket socket = pair[1];
		try {
			// This byte waits unread; finding it still there afterwards shows the name was refused
			// before any data was read.
			peer.getOutputStream().write(7);
			final SfpTransferDefault transfer = new SfpTransferDefault();
			transfer.setConnection(socket);
			final String folder = dir.resolve("in").toString();

			// "../x" resolves to dir/x, outside dir/in.
			assertThrows(IOException.class, () -> transfer.receiveFileData(folder, "../x", 1));
			assertFalse(new File(dir.toFile(), "x").exists());
			assertEquals(7, socket.getInputStream().read());
		} finally {
			peer.close();
			socket.close();
		}
	}

	@Test
	void speedLimitWaitsAfterEachBlock() throws IOException {
		Socket[] pair = SocketPair.open();
		Socket peer = pair[0];
		Socket socket = pair[1];
		try {
			SfpTransferDefault transfer = new SfpTransferDefault();
			transfer.setConnection(socket);
			// 163840 bytes/s is 20 blocks a second: 50 ms a block.
			transfer.setLimitSpeed(163840);
			File file = dir.resolve("three-blocks.bin").toFile();
			// Exactly three 8192-byte blocks.
			Files.write(file.toPath(), bytes(3 * 8192));
			long start = System.currentTimeMillis();

			transfer.sendFileData(file);
			// The stream overload with an explicit length sends three more blocks, six in all.
			transfer.sendFileData(new ByteArrayInputStream(bytes(3 * 8192)), 3 * 8192);

			// Six blocks at 50 ms each come to at least 300 ms.
			assertTrue(System.currentTimeMillis() - start >= 6 * 50);
		} finally {
			peer.close();
			socket.close();
		}
	}

	@Test
	void receiveResponseTimesOutAtItsOwnTimeout() throws IOException {
		// Never accepts or writes, so the response can only time out.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final SfpTransferDefault transfer = new SfpTransferDefault();
		try {
			transfer.open("127.0.0.1", silent.getLocalPort());
			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
				// 200 is the wait given to receiveResponse; the outer 10 s limit ends the test if
				// that wait is ignored.
				assertThrows(SocketTimeoutException.class, () -> transfer.receiveResponse(200));
			});
		} finally {
			transfer.close();
			silent.close();
		}
	}
}
