/*
 * Holds a task's expressions, parsed from the XML stream, and finds them by id.
 */
package browserClient;

import java.util.Vector;

public class ExpTable implements ConstInterface {
	private Vector exps = null;
	private ClientManager clientManager;
	private XMLparser xmlParser;
	
	protected Expression getExpById(int id)
	{
		if(id < 0)
		{
			return null;
		}
		Expression exp;
		// Linear scan that returns the first expression with the id, or null when none matches or
		// the id is negative.
		for(int i = 0; i < exps.size(); i++)
		{
			exp = (Expression)exps.elementAt(i);
			if(exp.getId() == id)
			{
				return exp;
			}
		}
		return null;
	}
	
	protected ExpTable(ClientManager clientManager)
	{
		this.clientManager = clientManager;
		xmlParser = this.clientManager.getXMLParser();
		exps = new Vector();
	}
		
	protected void fillData(Task task)
	{
		// Reads tags until initInnerObjects returns false: at the closing exptable tag, at an
		// unknown tag (which is logged), or when the parser has no more tags.
		while(initInnerObjects(xmlParser.getNextTag(), task))
		{
		}
	}
	
	private boolean initInnerObjects(String tag, Task task)
	{
		if(tag == null)
		{
			return false;// we will get null value if we do not have more tags.
		}
		else if(tag.equals("exp"))
		{
			//we do not use setNextTag() because in Expression there are tags without "/".
			Expression exp = new Expression(task.getClientManager());
			exp.fillData(task);
			exps.addElement(exp);
		}
		else if(tag.equals("exptable"))
		{
			// Skips the rest of the opening exptable tag, past its '>'.
			xmlParser.setCurrIndex(xmlParser.getXMLdata().indexOf(">", xmlParser.getCurrIndex()) + 1);
		}
		else if(tag.equals('/' + "exptable"))
		{			
			xmlParser.setCurrIndex2EndOfTag();
			return false;
		}
		else
		{
			clientManager.writeErrorToLog("There is no such tag in ExpTable.initInnerObjects(): " + tag);
			return false;
		}
		return true;
	}		
}
