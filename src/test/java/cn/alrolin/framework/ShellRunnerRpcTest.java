/*
 * Tests the link between the app's RPC server, held by ShellRunnerRpcService, and an RpcClient
 * that plays the runner over 127.0.0.1. Setup installs a test listener on the server, starts it,
 * connects the client with retries and waits until the listener's onAutoStart fires. Each test
 * then registers Runner methods on the client by reflection through serve. The tests drive a
 * nested call (app to runner, runner back to app, app to runner again), two error replies, an
 * app-to-runner event, and the failures seen after the runner disconnects.
 */
package cn.alrolin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.shell.StartRequest;

import java.lang.reflect.Method;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rpc.RpcClient;
import rpc.RpcException;
import rpc.RpcServer;

/** The app's RPC server (as TaskService builds it) and a runner's RpcClient over 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ShellRunnerRpcTest {
    /**
     * Server side, created fresh for each test in startServer and stopped in stopServer.
     */
    ShellRunnerRpcService service;
    RpcClient client;
    /**
     * Counted down by the listener's onAutoStart; setup waits on it so no test starts before the
     * server has seen the runner.
     */
    final CountDownLatch connected = new CountDownLatch(1);
    /**
     * Filled on the server's callback thread and polled by the test with a timeout;
     * ArrayBlockingQueue.add throws once all 10 places are full.
     */
    final BlockingQueue<Object> seen = new ArrayBlockingQueue<>(10);

    /** What the runner serves in this test. */
    public static final class Runner {
        /**
         * Must be set before requestKey runs, or the callback has no connection to use.
         */
        RpcClient client;
        /**
         * Capacity 1: offer drops a second click instead of blocking the handler thread.
         */
        final BlockingQueue<String> clicks = new ArrayBlockingQueue<>(1);

        /**
         * Calls back into the app over the same connection while the app's invoke of requestKey is
         * still waiting for its reply.
         */
        public void requestKey() throws RpcException {
            client.call("runScript", "a2V5");
        }

        public String start(StartRequest request) {
            return "{\"code\":0,\"msg\":\"started\"}";
        }

        public String pause() {
            // The exception text must come back to the caller unchanged as the RpcException
            // message checked in the test.
            throw new IllegalStateException("no task running");
        }

        public void onClick(String viewId) {
            clicks.offer(viewId);
        }
    }

    @Before
    public void startServer() throws Exception {
        service = new ShellRunnerRpcService();
        // Replaced before start so every server callback lands in this test's queue and latch.
        service.server.listener = new RpcServer.Listener() {
            @Override
            public void runScript(String scriptKey) {
                StartRequest request = new StartRequest();
                try {
                    seen.add(scriptKey);
                    // Invokes the runner's start while the outer requestKey call is still pending,
                    // so the connection must serve a nested call; the reply or the error goes into
                    // seen.
                    seen.add(service.server.invoke("start", new Object[]{request}));
                } catch (RpcException e) {
                    seen.add(e);
                }
            }

            @Override
            public void onAutoStart() {
                connected.countDown();
            }

            @Override
            public void showHint(String msg) {
            }
        };
        service.server.start();
        client = new RpcClient(RpcServer.PORT);
        // Retries up to 50 times, 100 ms apart, so the client has about five seconds to reach the
        // server before the test fails.
        for (int i = 0; !client.connect(); i++) {
            if (i == 50) fail("runner could not connect");
            Thread.sleep(100);
        }
        // Connecting alone is not enough; the server must also have reported the runner through
        // onAutoStart.
        assertTrue(connected.await(5, TimeUnit.SECONDS));
    }

    @After
    public void stopServer() throws Exception {
        // The client is closed first, then the server is stopped with an argument of 1000.
        client.close();
        service.server.stop(1000);
    }

    /**
     * getMethods lists every public method, inherited ones included; each one whose name is in
     * names is mapped to target. For overloads the last one listed wins, and a name with no match
     * registers nothing, so calls to it get "no such method".
     */
    static void serve(RpcClient client, Object target, String... names) {
        for (Method method : target.getClass().getMethods()) {
            for (String name : names) {
                if (method.getName().equals(name)) {
                    client.handlers.put(name, target);
                    client.methods.put(name, method);
                }
            }
        }
    }

    @Test
    public void nestedCallsErrorsAndEvents() throws Exception {
        Runner runner = new Runner();
        runner.client = client;
        serve(client, runner, "requestKey", "start", "pause", "onClick");

        // requestKey -> the runner calls runScript back -> the app calls start while requestKey waits.
        service.server.invoke("requestKey", new Object[0]);
        // Order matters: runScript adds the key before it invokes start, so the key comes first
        // and start's reply second.
        assertEquals("a2V5", seen.poll(5, TimeUnit.SECONDS));
        assertEquals("{\"code\":0,\"msg\":\"started\"}", seen.poll(5, TimeUnit.SECONDS));

        // A handler that throws, and a method the runner lacks, come back as RpcException.
        try {
            // Runner.pause throws, and its message must come back as the RpcException text.
            service.server.invoke("pause", new Object[0]);
            fail();
        } catch (RpcException e) {
            assertEquals("no task running", e.getMessage());
        }
        try {
            // resume was never passed to serve, so the runner has no handler for it.
            service.server.invoke("resume", new Object[0]);
            fail();
        } catch (RpcException e) {
            assertEquals("no such method: resume", e.getMessage());
        }

        // App -> runner event (an AutoView click).
        service.server.clients.get(0).emit("onClick", "12");
        // Waits up to five seconds for the click to reach the runner's handler thread.
        assertEquals("12", runner.clicks.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aGoneRunnerFailsCallsInsteadOfHanging() throws Exception {
        // After the close, the server must drop the runner on its own; the loop polls up to 50
        // times, 100 ms apart.
        client.close();
        for (int i = 0; service.server.clients.size() > 0; i++) {
            if (i == 50) fail("server kept the closed runner");
            Thread.sleep(100);
        }
        try {
            // With no client left, invoke must fail at once and not wait for a reply.
            service.server.invoke("stop", new Object[0]);
            fail();
        } catch (RpcException e) {
            assertEquals("no runner connected", e.getMessage());
        }
        try {
            // The closed client must also fail its own outgoing calls.
            client.call("onTaskFinished", 1);
            fail();
        } catch (RpcException e) {
            assertEquals("connection closed", e.getMessage());
        }
    }
}
