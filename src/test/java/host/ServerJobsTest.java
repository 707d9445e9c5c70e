package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Server round trips through the page in HtmlUnit and the server stand-in. */
public class ServerJobsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File app(String name)
	{
		return new File("src/test/resources/apps/" + name);
	}

	/** Polls the control until it shows the value (timers run in the page's background). */
	private static void awaitValue(Runner r, String name, String value) throws InterruptedException
	{
		for (int i = 0; i < 50 && !value.equals(r.value(name)); i++)
			Thread.sleep(100);
		assertEquals(value, r.value(name));
	}

	/** Load parses the plain, column-scrambled and ';'-compressed XML, shows record 1, parks, starts the timers. */
	@Test
	public void start() throws Exception
	{
		String xml = new String(Files.readAllBytes(new File(app("start"), "init.xml").toPath()), StandardCharsets.UTF_8);
		char[] bytes = new String(xml.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1).toCharArray();
		StringBuilder compressed = new StringBuilder(";");
		for (char c : new browserClient.Compressor().compress(bytes, 0, bytes.length - 1))
			compressed.append(String.format("%02X", c & 0xFF));
		for (String init : new String[] {xml, AppServer.scramble(xml), compressed.append('_').toString()})
		{
			File dir = tmp.newFolder();
			Files.write(new File(dir, "init.xml").toPath(), init.getBytes(StandardCharsets.UTF_8));
			Files.copy(new File(app("start"), "form.html").toPath(), new File(dir, "form.html").toPath(), StandardCopyOption.REPLACE_EXISTING);
			Runner r = Runner.open(dir);
			try
			{
				assertEquals("1", r.value("PAID"));   // the page's checkbox starts unchecked
				assertEquals("NAME", r.page().getFocusedElement().getAttribute("name"));
				awaitValue(r, "NAME", "Tick");         // the 1-second timer handler ran
			}
			finally
			{
				r.close();
			}
		}
	}

	private static String requests(Runner r)
	{
		return String.join("\n", r.server().requests());
	}

	/** A modified record, typed or changed by a handler, goes out in the record's transaction; the server keeps
	 *  it and a later fetch returns it. */
	@Test
	public void commit() throws Exception
	{
		Runner r = Runner.open(app("commit"));
		try
		{
			r.type("QTY", "7");
			r.click("MG_VCR=4");    // next record: the first one's transaction is committed
			assertTrue(requests(r).matches("(?s).*<command type=\"trans\"[^>]*oper=\"C\".*<rec id=\"1\" mode=\"u\" val=\"0005AliceFF070000.*"));
			r.click("ADD1");        // Bob's quantity changed by the handler alone, committed on leaving the record
			r.click("MG_VCR=1");    // the view lacks its top (include_first 0): the top chunk comes from the server
			assertTrue(requests(r).matches("(?s).*<command type=\"trans\"[^>]*oper=\"C\".*<rec id=\"2\" mode=\"u\" val=\"0003BobFF030000.*"));
			assertTrue(requests(r).contains("magicevent=\"1013\""));
			assertEquals("7", r.value("QTY"));
		}
		finally
		{
			r.close();
		}
	}

	/** MG_EXIT and MG_QUIT end the task: the server is told (event 340 or 14), its abort closes the window. */
	@Test
	public void exitAndQuit() throws Exception
	{
		for (String button : new String[] {"MG_EXIT", "MG_QUIT"})
		{
			Runner r = Runner.open(app("exit"));
			r.click(button);
			assertTrue(requests(r).matches("(?s).*<command type=\"event\" taskid=\"2\" magicevent=\"(340|14)\".*"));
			assertTrue(r.page().getEnclosingWindow().isClosed());
			r.close();
		}
	}

	/** Commands in a reply: verify, openwindow, openurl (a second window and task), abort (URL, HTML), result. */
	@Test
	public void serverCommands() throws Exception
	{
		Runner r = Runner.open(app("commands"));
		try
		{
			r.click("VERIFY");
			assertEquals("Checked by the server", r.messages().get(0));
			r.click("DOUBLE");      // QTY = QTY * 2, computed by the server
			assertTrue(requests(r).contains("<command type=\"evaluate\""));
			assertEquals("10", r.value("QTY"));
			r.click("OPENWIN");
			assertTrue(r.page().getWebClient().getWebWindows().stream().anyMatch(w -> w.getEnclosedPage().getUrl().toString().endsWith("/app/note.html")));
			r.click("OPENURL");     // the child window's checkbox is set by its own task
			assertEquals("1", r.value("DONE"));
		}
		finally
		{
			r.close();
		}
		for (String button : new String[] {"ABORTURL", "ABORTHTML"})
		{
			r = Runner.open(app("commands"));
			r.click(button);
			String shown = ((com.gargoylesoftware.htmlunit.html.HtmlPage) r.page().getEnclosingWindow().getEnclosedPage()).asText();
			assertTrue(shown, shown.contains(button.equals("ABORTURL") ? "A note from the server" : "Closed by the server"));
			r.close();
		}
	}

	/** With the flow monitor on, its messages reach the server; closing the page sends unload. */
	@Test
	public void monitorAndUnload() throws Exception
	{
		Runner r = Runner.open(app("monitor"));
		r.click("PAID");
		assertTrue(requests(r).contains("<flwmtr_msg>"));
		r.close();
		assertTrue(requests(r).contains("<command type=\"unload\""));
	}
}
