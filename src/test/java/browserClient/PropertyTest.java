/*
 * Parses a small form from XML into a ClientManager driven by a fake browser window, then checks
 * the parsed controls and the JavaScript that the refresh calls queue. Window's eval appends every
 * script to the shared page buffer. load empties that buffer after the parse's own queue has run,
 * so each test sees only what it triggers. flush runs the queue and returns everything gathered so
 * far; tests cut it at an earlier length to isolate the newest scripts.
 */
package browserClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import netscape.javascript.JSObject;
import org.junit.Before;
import org.junit.Test;

// <prop> parsing and the JavaScript each refresh family queues for the page
public class PropertyTest
{
	/**
	 * Task 2 has an alpha field of size 10, a numeric field of size 20, one record, and four
	 * controls in the order T, T, A, H, which the tests reach as indexes 0 to 3; the \q pairs in
	 * the QTY title come out as escaped quotes in the page's script.
	 */
	private static final String XML = "<xml id=\"MGDATA\">\n"
		+ "<colortable val=\"FF0000000000\"/>\n"
		+ "<task taskid=\"1\" mainprg=\"1\" ctl_idx=\"0\">\n<eventhandlers>\n</eventhandlers>\n"
		+ "<task taskid=\"2\">\n<exptable>\n<exp id=\"1\" val=\"0F00010000000002050005FF01000000\" compute_by=\"C\"/>\n</exptable>\n"
		+ "<dvheader rmpos=\"2,0\" compute_by=\"C\">\n<fldh type=\"A\" size=\"10\"/>\n<fldh type=\"N\" size=\"20\"/>\n</dvheader>\n"
		+ "<form name=\"F\">\n<prop id=\"3\" val=\"2\"/>\n"
		+ "<control type=\"T\" data_ctrl=\"0\">\n<prop id=\"46\" val=\"NAME\"/>\n<prop id=\"43\" val=\"0,0\"/>\n"
		+ "<prop id=\"82\" val=\"10\"/>\n<prop id=\"83\" val=\"A\"/>\n<prop id=\"264\" val=\"color:blue\"/>\n"
		+ "<prop id=\"265\" val=\"color:red\"/>\n<prop id=\"262\" val=\"over\"/>\n<prop id=\"61\" val=\"0\"/>\n</control>\n"
		+ "<control type=\"T\" data_ctrl=\"0\">\n<prop id=\"46\" val=\"QTY\"/>\n<prop id=\"43\" val=\"0,1\"/>\n"
		+ "<prop id=\"82\" val=\"5\"/>\n<prop id=\"83\" val=\"N\"/>\n<prop id=\"62\" val=\"0\"/>\n"
		+ "<prop id=\"51\" val=\"1\"/>\n<prop id=\"21\" exp=\"1\"/>\n<prop id=\"56\" val=\"How \\qmany\\q\"/>\n</control>\n"
		+ "<control type=\"A\" data_ctrl=\"0\">\n<prop id=\"46\" val=\"TBL\"/>\n</control>\n"
		+ "<control type=\"H\" data_ctrl=\"0\">\n<prop id=\"46\" val=\"LINK\"/>\n<prop id=\"208\" val=\"1\"/>\n"
		+ "<prop id=\"43\" val=\"0,0\"/>\n<prop id=\"14\" val=\"1\"/>\n</control>\n</form>\n"
		+ "<eventhandlers>\n</eventhandlers>\n</task>\n</task>\n"
		+ "<dataview taskid=\"2\" include_first=\"1\" include_last=\"1\" taskmode=\"M\">\n"
		+ "<rec id=\"1\" curr_rec=\"1\" val=\"0005AliceFF050000000000000000\" flags=\"00\"/>\n</dataview>\n</xml>";

	/**
	 * Static because Window objects are made without running a constructor, so an instance field
	 * initialiser would never run.
	 */
	private static final StringBuffer page = new StringBuffer();
	private ClientManager cm;
	private Task task;

	// The page's window. The test JVM runs the JDK's JSObject, whose only constructor this file,
	// compiled against HtmlUnit's JSObject, cannot call: the instance is made without one.
	static class Window extends JSObject
	{
		/**
		 * Never runs, since window() allocates the object without calling any constructor.
		 */
		Window() { super(null); }
		/**
		 * Gives a canned answer for each page function the client asks for: getCtrlIds echoes its
		 * first argument, isParkable is true, and anything unlisted gets an empty string.
		 */
		public Object call(String name, Object[] args) {
			if (name.equals("getMagicTableIDs"))
				return "undefined#+%0#+%undefined#+%0#+%undefined#+%0#+%TBL#+%0#+%";
			if (name.equals("getCtrlIds"))
				return args[0];
			if (name.equals("getOwnerNum"))
				return new Double(0);
			if (name.equals("getCtrlCssStyle"))
				return "font-weight:bold";
			return name.equals("isParkable") ? (Object)Boolean.TRUE : "";
		}
		public Object eval(String code) { page.append(code).append('\n'); return null; }
		public Object getMember(String name) { return null; }
		public void setMember(String name, Object value) {}
		public void removeMember(String name) {}
		public Object getSlot(int index) { return null; }
		public void setSlot(int index, Object value) {}
	}

	private static JSObject window()
	{
		try {
			java.lang.reflect.Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object unsafe = f.get(null);
			// allocateInstance creates a Window without running a constructor, and any reflection
			// failure becomes an Error that fails the test.
			return (JSObject)unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, Window.class);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	@Before
	public void load()
	{
		cm = new ClientManager();
		// The window is attached and window 0 is registered with both the data table and the GUI
		// before the XML is parsed; setXMLdata and setCurrIndex(0) must both come before fillData.
		cm.getGUIManager().init(cm, window());
		cm.setCurrWindow(0);
		MGData mgd = new MGData(cm, 0, null, false);
		cm.getMgDataTab().addMGData(mgd, 0);
		cm.getGUIManager().addWnd(0);
		cm.getXMLParser().setXMLdata(XML);
		cm.getXMLParser().setCurrIndex(0);
		mgd.fillData(false, null);
		task = mgd.getFirstTask();
		// Runs and then discards the scripts queued while loading.
		cm.getGUIManager().execJSqueue();
		page.setLength(0);
	}

	private String flush()
	{
		cm.getGUIManager().execJSqueue();
		return page.toString();
	}

	@Test
	public void parsesControls()
	{
		Control name = task.getForm().getCtrl(0);
		Control qty = task.getForm().getCtrl(1);
		assertEquals("NAME", name.getControlName());
		assertEquals(task.getField(0), name.getField());
		assertEquals(10, name.getPIC().getSize());
		assertEquals('A', name.getDataType());
		assertEquals("QTY", qty.getControlName());
		assertEquals(task.getField(1), qty.getField());
		assertEquals('N', qty.getDataType());
		// The H control, the only one carrying prop 208.
		assertTrue(task.getForm().getCtrl(3).isRepeatable());
		assertEquals(2, task.getForm().getTableSize());
	}

	@Test
	public void refreshDisplaySendsChangedProps()
	{
		Control qty = task.getForm().getCtrl(1);
		qty.refreshDisplay();
		String js = flush();
		assertTrue(js, js.contains("document.all[\"QTY\"].disabled=true"));
		assertTrue(js, js.contains("document.all[\"QTY\"].style.color=\"#FF0000\";document.all[\"QTY\"].style.backgroundColor=\"#000000\""));
		assertTrue(js, js.contains("document.all[\"QTY\"].style.left=\"6px\""));
		assertTrue(js, js.contains("document.all[\"QTY\"].title=\"How \\\"many\\\"\""));
		// Nothing changed since the first refresh, so the text this second call adds, cut off at
		// the first call's length, must not set disabled again.
		qty.refreshDisplay();
		assertTrue(flush().substring(js.length()).indexOf("disabled") < 0);
	}

	@Test
	public void refreshColumnStylesHyperlinksInQuery()
	{
		task.setProp(197, "E");
		assertTrue(flush().contains("setControlsStyle (\"0\", \"LINK_\", \"2\", \"false\")"));
	}

	@Test
	public void refreshDisplayCSSAppliesStateAndConnectedProps()
	{
		Control name = task.getForm().getCtrl(0);
		name.refreshDisplay();
		String before = flush();
		// The window's base style "font-weight:bold" is merged with prop 264's color; before their
		// own refreshes, neither prop 262 nor prop 265 appears.
		assertTrue(before, before.contains("document.all[\"NAME\"].style.cssText=\"font-weight:bold;color:blue\""));
		assertTrue(before.indexOf("over") < 0 && before.indexOf("red") < 0);
		// Refreshing 262 sets the class, and refreshing 265 replaces blue with red and hides the
		// control.
		name.refreshPropCSS(name.getProp(262), 0);
		name.refreshPropCSS(name.getProp(265), 0);
		String js = flush().substring(before.length());
		assertTrue(js, js.contains("document.all[\"NAME\"].className=\"over\""));
		assertTrue(js, js.contains("document.all[\"NAME\"].style.cssText=\"font-weight:bold;color:red\";document.all[\"NAME\"].style.visibility=\"hidden\""));
	}
}
