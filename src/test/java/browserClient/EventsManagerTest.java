package browserClient;

import static org.junit.Assert.assertEquals;

import host.Runner;
import java.io.File;
import java.util.List;
import org.junit.Test;

// EventsManager's rules that the job tests do not show: the order of the level events and of the handler
// search. App src/test/resources/apps/levels: every handler shows its name in a message box.
public class EventsManagerTest
{
	private static String since(Runner r, int from)
	{
		List m = r.messages();
		return m.subList(from, m.size()).toString();
	}

	@Test
	public void levelEventsAndHandlerSearchRunInOrder() throws Exception
	{
		Runner r = Runner.open(new File("src/test/resources/apps/levels"));
		try
		{
			assertEquals("[RP, CP]", since(r, 0));          // task start: record prefix, control prefix
			r.click("MG_VCR=4");                            // verification, control and record suffix, then in
			assertEquals("[CV, CS, RS, RP, CP]", since(r, 2));
			r.click("GO");                                  // control, task, then the parent's subtask handler
			assertEquals("[CV, CS, control, task, main]", since(r, 7));
			r.click("STOP");                                // a handler that does not propagate ends the search
			assertEquals("[stop]", since(r, 12));
		}
		finally
		{
			r.close();
		}
	}
}
