/*
 * Checks the logging bundle: CdoLogger posts messages on the messages bundle's event broker, and a
 * CdoLogSink made in the application context collects them for reading. Delivery is asynchronous,
 * so tests call settle, which posts a numbered marker and runs the event loop until it arrives.
 * That relies on messages being delivered in the order they were posted. Other tests cover window
 * filtering, dropped repeats, the stop flag in the service context, and the commons-logging
 * factory whose loggers feed the same sink.
 */
package de.obvitix.common.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.LogFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.obvitix.common.bundles.messages.CdoLogConstants;
import de.obvitix.common.bundles.messages.CdoLogMessage;
import de.obvitix.common.bundles.messages.CdoLogSeverity;
import de.obvitix.common.bundles.messages.CdoLogSink;
import de.obvitix.common.bundles.messages.CdoLogger;
import de.obvitix.common.bundles.messages.jcl.JCLLogFactory;

class LoggingTest {

	/**
	 * Counter that gives each settle call a distinct marker, even when one test settles twice.
	 */
	private static int markers;

	@BeforeAll
	static void boot() {
		Host.appContext();
	}

	private static CdoLogSink sink() {
		// Each test makes its own sink, and the whole-list checks expect it to hold only what that
		// test posted.
		return ContextInjectionFactory.make(CdoLogSink.class, Host.appContext());
	}

	private static List<String> texts(CdoLogSink sink) {
		return sink.getLogMessages().stream().map(CdoLogMessage::getMessage).toList();
	}

	/** Posts a marker after what the test posted and waits for it; delivery keeps the order of posting. */
	private static void settle(CdoLogger logger, CdoLogSink sink) {
		// Pre-increment, so the first marker is "marker 1".
		String marker = "marker " + ++markers;
		logger.info(marker);
		assertTrue(Host.dispatchUntil(() -> texts(sink).contains(marker), 5000), marker);
		// The marker is removed again so that the asserted lists hold only the test's own
		// messages.
		sink.getLogMessages().removeIf(m -> m.getMessage().equals(marker));
	}

	private static IEclipseContext serviceContext() {
		// The OSGi service context of the messages bundle, which holds its event broker and the
		// stop flag.
		return EclipseContextFactory.getServiceContext(Host.bundle("de.obvitix.common.bundles.messages").getBundleContext());
	}

	@Test
	void loggerPostsOnItsBundleBrokerAndSubscribeDelivers() {
		List<Object> onBroker = new CopyOnWriteArrayList<>();
		List<Object> onLogger = new CopyOnWriteArrayList<>();
		serviceContext().get(IEventBroker.class).subscribe(CdoLogConstants.ADD_LOG_MESSAGE,
				e -> onBroker.add(e.getProperty(IEventBroker.DATA)));
		CdoLogger logger = new CdoLogger(LoggingTest.class);
		// The test expects subscribe to return true and this listener to receive the same message
		// as the broker subscriber.
		assertTrue(logger.subscribe(CdoLogConstants.ADD_LOG_MESSAGE, e -> onLogger.add(e.getProperty(IEventBroker.DATA))));
		// %1 is filled from the argument, giving "bus check" at WARNING severity.
		logger.warn("bus %1", "check");
		assertTrue(Host.dispatchUntil(() -> onBroker.stream().anyMatch(LoggingTest::isBusCheck)
				&& onLogger.stream().anyMatch(LoggingTest::isBusCheck), 5000));
	}

	private static boolean isBusCheck(Object data) {
		return data instanceof CdoLogMessage m && m.getMessage().equals("bus check") && m.getSeverity() == CdoLogSeverity.WARNING;
	}

	@Test
	void sinkReceivesMessagesWithParametersFilled() {
		CdoLogSink sink = sink();
		// The throwable comes before the parameters: %1 and %2 take "one" and "two", and the
		// exception shows up in toString, not in the message text.
		new CdoLogger("a.b.Origin").error("%1 of %2 failed", new RuntimeException("x"), "one", "two");
		assertTrue(Host.dispatchUntil(() -> texts(sink).contains("one of two failed"), 5000));
		assertEquals(CdoLogSeverity.ERROR, sink.getLogMessages().get(0).getSeverity());
		String printed = sink.getLogMessages().get(0).toString();
		assertTrue(printed.contains("ERROR") && printed.contains("Origin") && printed.contains("RuntimeException: x"), printed);

		// A null parameter is written as "null".
		new CdoLogger().info("%1 is %2", new String[] { "value", null });
		assertTrue(Host.dispatchUntil(() -> texts(sink).contains("value is null"), 5000), texts(sink).toString());
	}

	@Test
	void messagesForAnotherWindowAreDropped() {
		CdoLogSink sink = sink();
		CdoLogger logger = new CdoLogger();
		// The active window's hashCode serves as the window id for logger.info; active + 1 names
		// another window, so its message is dropped, while a message without an id is kept.
		int active = Host.appContext().getActiveLeaf().get(MTrimmedWindow.class).hashCode();
		logger.info(active + 1, "other window");
		logger.info(active, "this window");
		logger.info("no window");
		settle(logger, sink);
		assertEquals(List.of("this window", "no window"), texts(sink));
	}

	@Test
	void repeatsAreKeptOnceAndManyReferencesStopAt24UntilCleared() {
		CdoLogSink sink = sink();
		CdoLogger logger = new CdoLogger();
		Object reference = new Object();
		// Three posts with the same reference and text leave one entry.
		for (int i = 0; i < 3; i++)
			logger.info("repeat", reference, "same text");
		// Thirty posts under thirty distinct references stop at 24 entries.
		for (int i = 0; i < 30; i++)
			logger.info("many", new Object(), "many references");
		settle(logger, sink);
		assertEquals(1, texts(sink).stream().filter("same text"::equals).count());
		assertEquals(24, texts(sink).stream().filter("many references"::equals).count());

		// After clearMessages both kinds are accepted again, in the order they were posted.
		sink.clearMessages();
		logger.info("many", new Object(), "many references");
		logger.info("repeat", reference, "same text");
		settle(logger, sink);
		assertEquals(List.of("many references", "same text"), texts(sink));
	}

	@Test
	void filterPicksBySeverityAndReference() {
		CdoLogSink sink = sink();
		CdoLogger logger = new CdoLogger();
		Object a = new Object();
		Object b = new Object();
		logger.info("r", a, "info a");
		logger.warn("r", a, "warn a");
		logger.info("r", b, "info b");
		settle(logger, sink);
		// Only INFO messages for reference a match; the WARNING for a and the INFO for b are left
		// out.
		List<CdoLogMessage> found = sink.filterLogMessages(CdoLogSeverity.INFO, a);
		assertEquals(1, found.size());
		assertEquals("info a", found.get(0).getMessage());
	}

	@Test
	void stopFlagInTheServiceContextStopsPosting() {
		CdoLogSink sink = sink();
		CdoLogger logger = new CdoLogger();
		// The flag is set only around the one call and removed in finally, so later posts go
		// through again.
		serviceContext().set(CdoLogConstants.SERVICE_CONTEXT_FLAG___STOP_POSTING_EVENTS, Boolean.TRUE);
		try {
			logger.info("while stopped");
		} finally {
			serviceContext().remove(CdoLogConstants.SERVICE_CONTEXT_FLAG___STOP_POSTING_EVENTS);
		}
		// The marker is posted after the flag is gone, so its arrival shows that the earlier
		// message had the chance to arrive and did not.
		settle(logger, sink);
		assertEquals(List.of(), texts(sink));
	}

	@Test
	void jclLoggersArePerNameAndArriveWithTheirSeverity() {
		JCLLogFactory factory = new JCLLogFactory();
		// The same name gives the same instance, and different names give different ones.
		assertSame(factory.getInstance("jcl"), factory.getInstance("jcl"));
		assertNotSame(factory.getInstance("jcl"), factory.getInstance("other"));

		CdoLogSink sink = sink();
		org.apache.commons.logging.Log log = factory.getInstance("jcl");
		// trace arrives as VERBOSE and each other level as its namesake, in posting order.
		log.trace("jcl trace");
		log.debug("jcl debug");
		log.info("jcl info");
		log.warn("jcl warn");
		log.error("jcl error", new IllegalStateException());
		log.fatal("jcl fatal");
		settle(new CdoLogger(), sink);
		assertEquals(List.of(CdoLogSeverity.VERBOSE, CdoLogSeverity.DEBUG, CdoLogSeverity.INFO, CdoLogSeverity.WARNING,
				CdoLogSeverity.ERROR, CdoLogSeverity.FATAL), sink.getLogMessages().stream().map(CdoLogMessage::getSeverity).toList());
	}

	@Test
	void jclLoggersRequestedAtOnceFromSeveralThreadsAreOnePerName() throws Exception {
		JCLLogFactory factory = new JCLLogFactory();
		// The barrier holds all four tasks until each has started, so their lookups of the same
		// names overlap.
		CyclicBarrier start = new CyclicBarrier(4);
		List<Future<List<org.apache.commons.logging.Log>>> got = new ArrayList<>();
		ExecutorService threads = Executors.newFixedThreadPool(4);
		for (int t = 0; t < 4; t++)
			got.add(threads.submit(() -> {
				start.await();
				List<org.apache.commons.logging.Log> logs = new ArrayList<>();
				// 2000 names per thread; each result must be the one instance the factory returns
				// for that name afterwards.
				for (int i = 0; i < 2000; i++)
					logs.add(factory.getInstance("name " + i));
				return logs;
			}));
		threads.shutdown();
		for (Future<List<org.apache.commons.logging.Log>> future : got) {
			// Waits at most 20 seconds per task and rethrows, inside an ExecutionException,
			// anything the task threw.
			List<org.apache.commons.logging.Log> logs = future.get(20, TimeUnit.SECONDS);
			for (int i = 0; i < 2000; i++)
				assertSame(factory.getInstance("name " + i), logs.get(i), "name " + i);
		}
	}

	@Test
	void commonsLoggingFindsTheFactoryAndItsMessagesArriveWithTheirSeverity() {
		CdoLogSink sink = sink();
		// Goes through commons-logging's own LogFactory; the message is expected in the sink with
		// WARNING severity and unchanged text.
		LogFactory.getLog("commons").warn("commons warn");
		settle(new CdoLogger(), sink);
		assertEquals(List.of(CdoLogSeverity.WARNING), sink.getLogMessages().stream().map(CdoLogMessage::getSeverity).toList());
		assertEquals(List.of("commons warn"), texts(sink));
	}
}
