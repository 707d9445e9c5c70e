package browserClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Property, record, event, task and wait-event pieces called directly under Xvfb
public class RecordsAndEventsTest
{
	private final ClientManager cm = new ClientManager();

	// a task read into the window's data from the client's parser, as when the server's answer is parsed
	private Task task(MGData mgData, String id, Task parent)
	{
		cm.getXMLParser().setXMLdata("<task taskid=\"" + id + "\"><eventhandlers></eventhandlers></task>");
		cm.getXMLParser().setCurrIndex(0);
		mgData.fillData(false, parent);
		return mgData.getTask(id);
	}

	@Test(timeout = 10000)
	public void unknownTagInControlPropertiesIsSkipped()
	{
		String xml = "<fld id=\"1\"><note/></fld>";
		XMLparser xp = cm.getXMLParser();
		xp.setXMLdata(xml);
		xp.setCurrIndex(xml.indexOf("<note"));
		new PropTable(cm).fillDataByExists(new Task(cm));
		assertEquals(xml.indexOf("</fld>"), xp.getCurrIndex());
	}

	@Test
	public void recordToStringKeepsItsPendingChange()
	{
		final Record[] curr = { null };
		DataView dv = new DataView(new Task(cm)) {
			protected Record getCurrRec() { return curr[0]; }
		};
		Record rec = new Record(dv);
		rec.setMode('u');
		String xml = rec.toString();                        // no current record
		assertTrue(xml, xml.indexOf("mode=\"u\"") > 0);
		curr[0] = new Record(dv);
		rec.toString();                                     // another record is current
		assertEquals('u', rec.getMode());
	}

	@Test
	public void forceExitHasItsOwnAttribute()
	{
		RunTimeEvent evt = new RunTimeEvent(new Task(cm));
		evt.forceExit = 'C';
		StringBuffer sb = new StringBuffer();
		evt.buildXML(sb);
		assertTrue(sb.toString(), sb.toString().indexOf(" force_exit=\"C\"") > 0);
	}

	@Test
	public void stopReachesTheSubtaskAfterOneInAnotherWindow()
	{
		MGData main = new MGData(cm, 0, null, false);
		Task parent = task(main, "1", null);
		task(new MGData(cm, 1, parent, true), "2", parent);   // a modal child, first in the parent's subtasks
		Task sameWindow = task(main, "3", parent);
		parent.stop();
		assertTrue(sameWindow.isAborting());
	}

	@Test(timeout = 10000)
	public void zeroTimeoutPollsWithoutBlocking()
	{
		assertFalse(new WaitEvent().startWait(0));
	}
}
