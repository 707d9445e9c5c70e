package host;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;

// The page stand-in carries a DOM event to ClientManager.processEvent and the applet's values
// back to the DOM through MGcom.ExecuteCmds
public class PageTest
{
	@Test
	public void clickReachesAppletAndValueComesBack() throws Exception
	{
		Runner r = Runner.open(new File("src/test/resources/apps/page"));
		try
		{
			assertEquals("1", r.value("PAID"));
			r.click("PAID");              // the handler of the click: QTY = QTY + 1 (sent back as 12;QTY;6;)
			assertEquals("0", r.value("PAID"));
			assertEquals("6", r.value("QTY"));
		}
		finally
		{
			r.close();
		}
	}
}
