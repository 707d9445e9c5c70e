package browserClient;

import java.util.Vector;

public  class KeyboardMappingTable implements ConstInterface
{
private Vector            kbdMap; /* sequence of KeyboardItem type */
private ClientManager     clientManager;
private XMLparser         xmlParser;



protected KeyboardItem getKbdItm(int action_id){
int i;

	for (i=0; i<kbdMap.size(); i++){
      if (((KeyboardItem)kbdMap.elementAt(i)).getAction() == action_id){

		return (KeyboardItem)kbdMap.elementAt(i);

      }
	}
	return null;
}

/**
* Constructor of KeyboardMappingTable class
* @param c is reference to main client manager
*/
protected KeyboardMappingTable(ClientManager c)
{
	clientManager = c;
	xmlParser = clientManager.getXMLParser();
	kbdMap    = new Vector();
}

protected void fillData()
{
	while (initInnerObjects(xmlParser.getNextTag())) ;
}

private boolean initInnerObjects(String tag)
{
KeyboardItem kbdItm;

   	if (tag == null)
		return false;

	if (tag.equals("kbditm"))
	{
		kbdItm = new KeyboardItem(clientManager);
		kbdItm.fillData();
		kbdMap.addElement(kbdItm);
		return true;
	}
	else if (tag.equals("kbdmap")) {
		// skip past the end of the opening tag
		xmlParser.setCurrIndex(xmlParser.getXMLdata().indexOf(">",
										xmlParser.getCurrIndex()) + 1);
		return true;
	}
	
	
	if (tag.equals("/kbdmap"))
	{
		xmlParser.setCurrIndex2EndOfTag();
		return false;
	}
	
	
	
	// there is no such tag
	clientManager.writeErrorToLog("There is no such tag in KeyboardMappingTable.initInnerObjects(): " +
									tag);
	return false;
}

/**
* @return the action code mapped to a key
* @param kbdItm the key to look up
*/
protected int getAction(KeyboardItem kbdItm)
{
	for (int i=0; i< kbdMap.size(); i++)
	{
		if ( ((KeyboardItem)kbdMap.elementAt(i)).equals(kbdItm))
			return ((KeyboardItem)kbdMap.elementAt(i)).getAction();
	}
	return -1;
}

} //class KeyboardMappingTable
