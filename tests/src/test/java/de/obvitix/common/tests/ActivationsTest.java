/*
 * Reads a licence-activations XML document through LicenseActivationsProvider.readFromUrl, once
 * from a file URL and once over HTTP, and checks what comes back and how failures surface. The two
 * success tests share one document and differ only in where it is served from, so any gap between
 * them points at the transport rather than the parsing. The first test also checks, through Host,
 * that the activations bundle has reached ACTIVE before its provider is used.
 */
package de.obvitix.common.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

import com.sun.net.httpserver.HttpServer;

import de.obvitix.common.xml.activations.LicenseActivationsProvider;
import de.obvitix.common.xml.activations.jaxb.Activation;
import de.obvitix.common.xml.activations.jaxb.LicenseActivations;

class ActivationsTest {

	/**
	 * Three activations covering the three cases of the deactivated attribute: "true" with a
	 * deactivation time, "false" without one, and absent, which reads back as null rather than
	 * false.
	 */
	private static final String DOCUMENT = """
			<?xml version="1.0" encoding="UTF-8"?>
			<LicenseActivations>
			<Activation deactivated="true"><ID>7</ID><HostName>alpha</HostName><OperatingSystem>Linux</OperatingSystem>
			<ActivationDateTime>2024-01-02T03:04:05Z</ActivationDateTime><DeactivationDateTime>2024-02-03T04:05:06Z</DeactivationDateTime>
			<IPAddress>10.0.0.1</IPAddress><HardwareID>hw-1</HardwareID></Activation>
			<Activation deactivated="false"><ID>8</ID><HostName>beta</HostName><OperatingSystem>Windows</OperatingSystem>
			<ActivationDateTime>2024-03-04T05:06:07Z</ActivationDateTime><IPAddress>10.0.0.2</IPAddress><HardwareID>hw-2</HardwareID></Activation>
			<Activation><ID>9</ID><HostName>gamma</HostName><OperatingSystem>macOS</OperatingSystem>
			<ActivationDateTime>2024-05-06T07:08:09Z</ActivationDateTime><IPAddress>10.0.0.3</IPAddress><HardwareID>hw-3</HardwareID></Activation>
			</LicenseActivations>
			""";

	/**
	 * JUnit gives each test a fresh temporary folder and deletes it afterwards, so files written
	 * by write never leak between tests.
	 */
	@TempDir
	Path dir;

	private URL write(String name, String content) throws Exception {
		Path file = dir.resolve(name);
		Files.writeString(file, content);
		// Returns a file: URL, so readFromUrl is exercised through the same URL path it takes for
		// http.
		return file.toUri().toURL();
	}

	@Test
	void activationsComeBackInDocumentOrderFromAFile() throws Exception {
		// Host.bundle boots the framework on its first call and throws IllegalArgumentException if
		// no bundle has this symbolic name.
		assertEquals(Bundle.ACTIVE, Host.bundle("de.obvitix.common.xml.activations").getState());
		List<Activation> list = LicenseActivationsProvider.readFromUrl(write("a.xml", DOCUMENT)).getActivation();
		assertEquals(3, list.size());
		Activation first = list.get(0);
		assertEquals(7, first.getID());
		assertEquals("alpha", first.getHostName());
		assertEquals("Linux", first.getOperatingSystem());
		// toXMLFormat returns the lexical form, so the UTC designator "Z" must survive the round
		// trip unchanged.
		assertEquals("2024-01-02T03:04:05Z", first.getActivationDateTime().toXMLFormat());
		assertEquals("2024-02-03T04:05:06Z", first.getDeactivationDateTime().toXMLFormat());
		assertEquals("10.0.0.1", first.getIPAddress());
		assertEquals("hw-1", first.getHardwareID());
		assertEquals(Boolean.TRUE, first.isDeactivated());
		assertEquals(List.of(8L, 9L), List.of(list.get(1).getID(), list.get(2).getID()));
		assertNull(list.get(1).getDeactivationDateTime());
		assertEquals(Boolean.FALSE, list.get(1).isDeactivated());
		assertNull(list.get(2).isDeactivated());
	}

	@Test
	void activationsComeBackFromALocalHttpServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below; a backlog of 0 means
		// the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/activations", exchange -> {
			byte[] body = DOCUMENT.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/xml");
			// The fixed body length makes the response carry Content-Length, and close() ends the
			// exchange so the reader sees the end of the stream.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			LicenseActivations activations = LicenseActivationsProvider
					.readFromUrl(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/activations"));
			assertEquals(List.of("alpha", "beta", "gamma"),
					activations.getActivation().stream().map(Activation::getHostName).toList());
		} finally {
			// A delay of 0 stops the server at once instead of waiting for open exchanges; the
			// finally block frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	void malformedDocumentAndUnreachableUrlEndInTheWrappedJAXBException() throws Exception {
		// Binding a socket to a free port and closing it right away yields a port that is almost
		// surely unused, so connecting to it is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// One file with unclosed elements and one unreachable URL; both must fail in the same way.
		for (URL url : List.of(write("bad.xml", "<LicenseActivations><Activation>"),
				new URL("http://127.0.0.1:" + closedPort + "/activations"))) {
			Exception e = assertThrows(Exception.class, () -> LicenseActivationsProvider.readFromUrl(url));
			// The exact class is required: a plain Exception, not a subclass, with the
			// JAXBException as its cause.
			assertEquals(Exception.class, e.getClass());
			assertInstanceOf(jakarta.xml.bind.JAXBException.class, e.getCause());
		}
	}
}
