package browserClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

// The server's commands in their execution order, a control looked up by name in a table with empty
// slots, and the compression of text beyond Latin-1.
public class TaskPartsTest
{
	private final ClientManager cm = new ClientManager();
	private final StringBuffer ran = new StringBuffer();

	private Command cmd(final char type, final String taskId, final boolean blocking)
	{
		return new Command(cm) {
			protected char getType() { return type; }
			public String getTaskId() { return taskId; }
			protected boolean isBlocking() { return blocking; }
			protected void execute(Expression exp) { ran.append(type).append(taskId).append(' '); }
		};
	}

	@Test
	public void commandsRunInTheirOrder()
	{
		CommandsTable tab = new CommandsTable(cm);
		tab.addCmd(cmd('P', "1", true));             // the results after a blocking command go before it, in order
		tab.addCmd(cmd('S', "a", false));
		tab.addCmd(cmd('S', "b", false));
		tab.executeCommands(null);
		assertEquals("Sa Sb P1 ", ran.toString());

		ran.setLength(0);
		tab.addCmd(cmd('A', "2", false));            // only "-2" belongs to the abort of task 2
		tab.addCmd(cmd('S', "", false));
		tab.addCmd(cmd('V', "12", false));
		tab.executeCommands(null);
		assertEquals("A2 S V12 ", ran.toString());
	}

	@Test
	public void controlFoundByNameBesideAnEmptySlot()
	{
		ControlTable tab = new ControlTable(cm);
		Control ctrl = new Control(cm) {
			protected String getControlName() { return "NAME"; }
		};
		tab.setControlAt(ctrl, 1);
		assertSame(ctrl, tab.getCtrl("NAME"));
	}

	@Test
	public void compressesAnyCharacter()
	{
		char[] text = "Příliš žluťoučký kůň úpěl ďábelské ódy, příliš žluťoučký".toCharArray();
		Compressor zip = new Compressor();
		char[] packed = zip.compress(text, 0, text.length - 1);
		assertEquals(new String(text), new String(zip.deCompress(packed, 0, packed.length - 1)));
	}
}
