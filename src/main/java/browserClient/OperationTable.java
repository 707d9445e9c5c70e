/*
 * Collects the operations of one event handler in the order they are parsed. fillData reads tags
 * from the shared parser; each oper tag creates an Operation that reads its own attributes and
 * content through its closing tag, and the first tag that is not oper ends the table. getOperation
 * returns by position and throws an Error for an index outside the table.
 */
package browserClient;

import java.util.Vector;

//========================================//
public class OperationTable implements ConstInterface
{
  private Vector operations = null;
  private ClientManager clientManager;
  private XMLparser xmlParser;


  //---------------------------------------//
  protected Operation getOperation (int indx)
  {
    if ((indx < 0) || (indx >= operations.size()))
      throw new Error ("in OperationTable.getOperation() index out of bounds: " + indx);
    return (Operation) operations.elementAt (indx);
  }

  //---------------------------------------//
  protected OperationTable(ClientManager clientManager) {
    super();
    operations = new Vector();
    this.clientManager = clientManager;
    xmlParser = this.clientManager.getXMLParser();
  }

  //---------------------------------------//
  protected void fillData (Task task, EventHandler evtHandler) {
    String tag;
    boolean go = true;
    while(go) {
     tag = xmlParser.getNextTag();
     go = initInnerObjects(tag,task,evtHandler);
    }
  }

  //---------------------------------------//
  protected int	getSize()
  {
    return operations.size();
  }

  //---------------------------------------//
  private boolean initInnerObjects(String tag, Task task, EventHandler evtHandler) {
    // Stops at the end of input or at any tag other than oper.
    if (tag == null) return false;
    boolean tagFound = false;

    if (tag.equals("oper"))
    {
      tagFound = true;
      Operation operation = new Operation(clientManager);
      operation.fillData(this,task,evtHandler);
      operations.addElement(operation);
    }

    return tagFound;
  }



}
