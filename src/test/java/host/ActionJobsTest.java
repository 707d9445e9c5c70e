package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Test;

// User actions through the page in HtmlUnit
public class ActionJobsTest
{
	private static Runner open(String app) throws Exception
	{
		return Runner.open(new File("src/test/resources/apps/" + app));
	}

	private static String focused(Runner r)
	{
		return r.page().getFocusedElement().getAttribute("name");
	}

	private static int caret(Runner r, String name)
	{
		Object at = r.page().executeJavaScript("document.getElementsByName('" + name + "')[0].selectionStart").getJavaScriptResult();
		return ((Number) at).intValue();
	}

	private static String sent(Runner r)
	{
		return r.server().requests().toString();
	}

	// a button's handler: update through an expression, if/else, verify (an error stops the rest), raise event
	@Test
	public void buttonsRunTheirHandlers() throws Exception
	{
		Runner r = open("handlers");
		try
		{
			r.click("CHECK");                               // QTY 5 is not > 5: else branch, then QTY + 1
			assertEquals("small", r.value("NAME"));
			assertEquals("6", r.value("QTY"));
			r.click("CHECK");                               // 6 > 5: error verify in a box, QTY + 1 skipped
			assertEquals("[too many]", r.messages().toString());
			assertEquals("6", r.value("QTY"));
			r.click("ADD");
			assertEquals("7", r.value("QTY"));
			r.click("RAISE");                               // raised user event's handler, then a status verify
			assertEquals("raised", r.value("NAME"));
			assertEquals("raised ok", r.status());
		}
		finally
		{
			r.close();
		}
	}

	// mapped keys move to the next / previous field, the next row, the end / begin of the field, and exit; a key handler runs
	@Test
	public void keysDoTheirActions() throws Exception
	{
		Runner r = open("keys");
		try
		{
			assertEquals("NAME_0", focused(r));
			r.key("NAME_0", 113);                           // F2: next field
			assertEquals("QTY_0", focused(r));
			r.key("QTY_0", 114);                            // F3: previous field
			assertEquals("NAME_0", focused(r));
			r.key("NAME_0", 115);                           // F4: next row
			assertEquals("NAME_1", focused(r));
			r.key("NAME_1", 116);                           // F5: the key's own handler
			assertEquals("key", r.value("NAME_1"));
			r.key("NAME_1", 35);                            // End, then Home: the caret at the end, at the start
			assertEquals(3, caret(r, "NAME_1"));
			r.key("NAME_1", 36);
			assertEquals(0, caret(r, "NAME_1"));
			r.key("NAME_1", 120);                           // F9: exit, the server is told
			assertTrue(sent(r), sent(r).indexOf("magicevent=\"340\"") > 0);
		}
		finally
		{
			r.close();
		}
	}

	// MG_VCR and the wheel move among the records with record suffix and prefix; the next chunk is fetched
	@Test
	public void vcrAndWheelMoveAmongRecords() throws Exception
	{
		Runner r = open("table");                       // the client holds Bob, Carol and Dave of six records
		try
		{
			assertEquals("Bob", r.value("CURR"));           // record prefix handler shows the current name
			r.click("MG_VCR=4");
			assertEquals("Carol", r.value("CURR"));
			assertEquals("Bob", r.status());                // record suffix handler (forced) of the record left
			r.page().executeJavaScript("var e = document.createEvent('Event'); e.initEvent('mousewheel', true, true);"
				+ "e.wheelDelta = -120; document.getElementsByName('NAME_1')[0].dispatchEvent(e)");
			assertEquals("Dave", r.value("CURR"));
			r.click("MG_VCR=4");                            // past the cached records: the next chunk
			assertEquals("Eve", r.value("CURR"));
			assertTrue(sent(r), sent(r).indexOf("magicevent=\"1016\"") > 0);
			r.click("MG_VCR=3");
			assertEquals("Dave", r.value("CURR"));
			r.click("MG_VCR=1");                            // the top is lacking: the whole table replaces the view
			assertEquals("Alice", r.value("CURR"));
			r.click("MG_VCR=4");
			assertEquals("Bob", r.value("CURR"));
			r.click("MG_VCR=6");
			assertEquals("Frank", r.value("CURR"));
			r.click("MG_VCR=1");
			assertEquals("Alice", r.value("CURR"));
			r.click("MG_VCR=5");
			assertEquals("Dave", r.value("CURR"));
			r.click("MG_VCR=2");
			assertEquals("Alice", r.value("CURR"));
		}
		finally
		{
			r.close();
		}
		r = open("table");                              // the top and the bottom lacking: "last" takes the whole table
		try
		{
			r.click("MG_VCR=6");
			assertEquals("Frank", r.value("CURR"));
			r.click("MG_VCR=3");
			r.click("MG_VCR=3");
			assertEquals("Dave", r.value("CURR"));
		}
		finally
		{
			r.close();
		}
	}

	// a table opened on its fourth record shows it on the first row; a virtual field's null init is shown
	@Test
	public void tableOpensOnItsCurrentRecord() throws Exception
	{
		Runner r = open("rows");                        // Dave, 7 current of five records; NOTE: null if QTY > 5
		try
		{
			assertEquals("Dave", r.value("CURR"));
			assertEquals("NAME_0", focused(r));
			assertEquals("none", r.value("NOTE"));
			r.click("MG_VCR=3");
			assertEquals("Carol", r.value("CURR"));
			assertEquals("ok", r.value("NOTE"));
		}
		finally
		{
			r.close();
		}
	}

	private static boolean shown(Runner r, String name)
	{
		return ((com.gargoylesoftware.htmlunit.html.HtmlElement) r.page().getElementsByName(name).get(0)).isDisplayed();
	}

	// MG_EDIT create, delete and cancel, ditto, and MG_CANCEL; the records go to the server as inserts and deletes
	@Test
	public void editActionsCreateDeleteAndCancel() throws Exception
	{
		Runner r = open("edit");
		try
		{
			r.click("MG_EDIT=1");                           // create a line after Alice
			assertEquals("NAME_1", focused(r));
			assertEquals("Bob", r.value("NAME_2"));
			r.type("NAME_1", "Carl");
			r.click("MG_VCR=4");                            // record suffix: the insert is committed
			assertTrue(sent(r), sent(r).matches("(?s).*<command type=\"trans\".*<rec id=\"-?\\d+\" mode=\"i\"[^>]*val=\"0004Carl.*"));
			r.click("MG_EDIT=2");                           // delete Bob, confirmed
			assertEquals("[Delete the record?]", r.messages().toString());
			assertTrue(sent(r), sent(r).indexOf("<rec id=\"2\" mode=\"d\"") > 0);
			assertFalse(shown(r, "NAME_2"));
			assertEquals("NAME_1", focused(r));
			r.type("NAME_1", "Zed");
			r.click("MG_EDIT=3");                           // cancel: the value as the record was entered
			assertEquals("Carl", r.value("NAME_1"));
			r.click("MG_EDIT=1");
			assertTrue(shown(r, "NAME_2"));
			r.click("MG_VCR=4");                            // the new NAME must be input before leaving
			assertEquals("The field must be updated", r.status());
			assertEquals("NAME_2", focused(r));
			r.key("NAME_2", 117);                           // F6: ditto, the previous record's value
			assertEquals("Carl", r.value("NAME_2"));
			r.click("MG_CANCEL");                           // the new line is dropped
			assertFalse(shown(r, "NAME_2"));
			assertEquals("NAME_1", focused(r));
		}
		finally
		{
			r.close();
		}
	}

	private static String helpShown(Runner r)
	{
		return r.page().getWebClient().getWebWindowByName("MG_HELP").getEnclosedPage().getUrl().getPath();
	}

	// F1 (the help event) shows the control's help URL, else the form's
	@Test
	public void helpShowsTheUrl() throws Exception
	{
		Runner r = open("help");
		try
		{
			r.key("NAME", 112);
			assertEquals("/app/name-help.html", helpShown(r));
			r.key("QTY", 112);
			assertEquals("/app/form-help.html", helpShown(r));
		}
		finally
		{
			r.close();
		}
	}

	// an external event's values reach its handler's parameters
	@Test
	public void externalEventReachesItsHandler() throws Exception
	{
		Runner r = open("external");
		try
		{
			r.page().executeJavaScript("fire('external', '', 'Zoe,9', '2', '', 0)");
			assertEquals("Zoe", r.value("NAME"));
			assertEquals("9", r.value("QTY"));
		}
		finally
		{
			r.close();
		}
	}
}
