package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import org.junit.Test;

// User actions through the page in HtmlUnit
public class PageJobsTest
{
	private static Runner open(String app) throws Exception
	{
		return Runner.open(new File("src/test/resources/apps/" + app));
	}

	// checkbox, radio group, select and a select filled from dc_vals change their fields
	@Test
	public void choicesChangeTheirFields() throws Exception
	{
		Runner r = open("choices");
		r.click("PAID");
		r.click("COLOR=G");
		r.type("SIZE", "L");
		r.type("CITY", "1");                           // London: its linked value from dc_vals
		r.close();                                      // the unload carries the current record
		List sent = r.server().requests();
		String last = (String) sent.get(sent.size() - 1);
		assertTrue(last, last.indexOf("val=\"00001G0001L0002LO\"") > 0);
	}

	// on a record with no data-control values the select filled from dc_vals loses its options
	@Test
	public void choicesEmptiedOnRecordWithoutDcValues() throws Exception
	{
		Runner r = open("choices");
		try
		{
			r.click("MG_VCR=4");
			assertEquals(1, ((HtmlSelect) r.page().getElementsByName("CITY").get(0)).getOptionSize());
		}
		finally
		{
			r.close();
		}
	}

	// a timer handler runs at its interval, the idle timer runs the expression handlers
	@Test
	public void timersRunTheirHandlers() throws Exception
	{
		Runner r = open("timers");
		try
		{
			Thread.sleep(2500);
			assertTrue(r.value("TICKS"), Integer.parseInt(r.value("TICKS")) >= 2);
			assertTrue(r.value("IDLES"), Integer.parseInt(r.value("IDLES")) >= 2);
		}
		finally
		{
			r.close();
		}
	}

	// mouse over, down and out apply the control's CSS classes; a double click runs its handler
	@Test
	public void mouseAppliesCssAndDoubleClickRunsHandler() throws Exception
	{
		Runner r = open("mouse");
		try
		{
			HtmlElement name = (HtmlElement) r.page().getElementsByName("NAME").get(0);
			name.mouseOver();
			assertEquals("over", name.getAttribute("class"));
			name.mouseDown();
			assertEquals("down", name.getAttribute("class"));
			name.mouseOut();
			assertEquals("norm", name.getAttribute("class"));
			name.dblClick();
			assertEquals("1", r.value("COUNT"));
		}
		finally
		{
			r.close();
		}
	}

	// MG_LOG_LEVEL on the page sets the level of the console output
	@Test
	public void logLevelFromThePage() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			Runner r = open("logging");
			r.type("NAME", "Bob");
			r.close();
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().indexOf("GUI: started processing event -------> change") > 0);
	}
}
