package browserClient;

import java.util.Hashtable;
import java.util.Vector;

/**
 * PropTable is a base class for a structure
 * where all MG properties are faithfully preserved. 
 * The values of the properties are updated when various events in MG   
 * change them. It is the means of synchronizing between object's properties
 * and clients visual representation of them.
 *
 */

public class PropTable implements ConstInterface, PropInterface
{
   private Vector props;
   private Hashtable hashTab;
    
   /** saved for performance purposes, avoid getCtrl from task */
   private Control ctrlRef = null;
   
   /** saved for performance purposes, form may be defined in following forms section */
   private Form formRef  = null;
   
   private final ClientManager clientManager;
   private final XMLparser xmlParser;
   private final GUIManager  guiManager;

   /**
    * Get a property object by its key (type, name, etc...)
    * @param propId is a property key
    * @return a Property object or null is there is no such object
    */   
   protected Property getPropById(int propId)
   {
   		Integer hashKey = new Integer(propId);
		return (Property)hashTab.get(hashKey);
   }  
   
   /**
    * Get the propId-th property in the Vector
    * @return a Property object or null is there is no such object
    */   
   protected Property getProp(int propId)
   {
   		if ((propId >= 0) && (propId < props.size()))        
		  return (Property)props.elementAt(propId);

		return null;
   }  
   
 
    /**
    * Set a property by its property id, creating it if it does not exist.
    * @param propId as property id.
    * @param val is the new value
    * @param par is the owner of the prop 
    * @param parClass is a class identity of the owner e.g.'F'
    */   
   protected void setProp(int propId, String val, Object par, char parClass)
   {
   		Property propObj = getPropById(propId);
   		if (propObj == null)
   		{
   			propObj = new Property(propId, par, parClass, clientManager);
   			addProp(propObj,true);
   		}
   		
   		propObj.setValue(val);
   }
   
   /**
    * Fill the XML data details according to it
    * @return Boolean whether there is a next element in the Vector or not
    */ 
   private boolean fillExistInnerObjects(String tag, Task currTask)
   {
   		if (tag == null)
    		return false;
    		
    	int indexTmp = -1;
    	
    	XMLparser xmlP = clientManager.getXMLParser();
    	
    	if (tag.equals("control"))
    		indexTmp = xmlP.getXMLdata().indexOf(">",xmlP.getCurrIndex());
    	else if (tag.equals("prop"))
        	indexTmp = xmlP.getXMLdata().indexOf("/>",xmlP.getCurrIndex());
        else if (tag.equals(new StringBuffer().append('/').append("control").toString()))
        {
        	xmlP.setCurrIndex2EndOfTag();
        	return false;
        }
        else if (tag.equals(new StringBuffer().append('/').append("form").toString()))
        {    	
        	xmlP.setCurrIndex2EndOfTag();  
        	return false;
        }	
        
        if ((indexTmp != -1) && (indexTmp < xmlP.getXMLdata().length()))
        {
        	xmlP.add2CurrIndex(xmlP.getXMLsubstring(indexTmp).indexOf(tag)+(tag.length()));
        		
        	Vector attrs = XMLparser.getTokens(xmlP.getXMLsubstring(indexTmp),"\"");
        	
        	if (tag.equals("control"))
      		{
            	String name = fillName(attrs);
            	ctrlRef = currTask.getCtrl(Integer.parseInt(name));
            	
              	indexTmp++;
              	xmlP.setCurrIndex(indexTmp);  // jumping to the next tag
            	return true;
      		}
      		else if (tag.equals("prop"))
        	{
            	if (ctrlRef != null)
            	{
            		String idName = fillName(attrs);  // to get id
            		Property refProp = ctrlRef.getProp(Integer.parseInt(idName));
            		if (refProp == null)
            			clientManager.writeErrorToLog(new StringBuffer().append("in PropTable.fillExistInnerObjects() no property with id=").append(idName).toString());
            		else
            			addProp(refProp,false);
        			xmlP.setCurrIndex(indexTmp+"/>".length());  // because indexTmp is index in the middle
        			return true;
        		}
        		else
        		{
        			clientManager.writeErrorToLog("in PropTable.fillExistInnerObjects() missing control");
        		}
        	}
        	else
        	{
        		// there is a proper tag, but not supported 
            	clientManager.writeErrorToLog(
            		new StringBuffer().append("in PropTable.fillExistInnerObjects() illegal tag name: ").append(tag).toString());
            	indexTmp++;
            	xmlP.setCurrIndex(indexTmp);  // jumping to the next tag
           		return true;
        	}	
      	}
      	
      	// there is no such tag, so there is an error
      	
      	if (tag.equals("control"))
      	{
            	indexTmp++;
              	xmlP.setCurrIndex(indexTmp);  // jumping to the next tag
            	return true;
      	}	
      	// delayed form management until property after it is processed
      	else if (tag.equals("form"))
      	{
      		if (formRef == null)
      			formRef = new Form(clientManager);
      		formRef.fillData(currTask);  // no input data obj. so can't reuse the same obj w/o fillData()
        	return true;
      	}
      	else if (tag.equals(new StringBuffer().append('/').append("fld").toString()))
      	{
            return false;  //  field node closed, there is no connection
      	}
   		xmlP.setCurrIndex2EndOfTag();  // jumping over the unknown tag

        return true;  // because outer class init also prop
	}
		   	
     
   /**
    * Construct a new PropTable object
    * @param cm is a ClientManager master object
    */    
   protected PropTable(ClientManager cm)
   {
   		clientManager = cm;
   		xmlParser = clientManager.getXMLParser();
   		guiManager = clientManager.getGUIManager(); 
   		props = new Vector();
   		hashTab = new Hashtable(20);
   }
   
   
   /**
    * Fill the XML data details according to it
    * @param ctrlPar is a control parent
    */ 
   protected void fillCSSClass(Control ctrlPar)
   {   	  
   		Property reqProp  = getPropById(PROP_TYPE_DEFAULT_CLASS);
   		
   		String str = "";
   		// if styles were not received from server, then fill the default ones.
   		if (reqProp == null)
   		{
   			
   			addCSSProp(PROP_TYPE_DEFAULT_CLASS,ctrlPar,'C', guiManager.getCurrClass(ctrlPar));
   		}
   }
   
   
    /**
    * Add a new prop
    * @param newProp is the new property
    * @param uniqueProp Boolean represents whether the prop must be unique or not
    */ 
   protected void addProp(Property newProp, boolean uniqueProp)
   {
   		if (uniqueProp)
   		{
   			Integer hashKey = newProp.getHashKey();
   			Property existProp = (Property)hashTab.get(hashKey);
   			// no property with this id
   			if (existProp == null)
   			{
   				props.addElement(newProp);
   				hashTab.put(hashKey,newProp);
   			}
   			else // repetative prop, set only new value
   			{
   				existProp.setValue(newProp.getValue());
   			}
   		}
   		else  // non-unique type; the hash structure is not refreshed
   		{
   			props.addElement(newProp);
   		}
   }
   
   
    /**
    * Add a new CSS property
    * @param propId is the new property id
    * @param parObj is the prop owner - either form/control
    * @param parClass is the prop owner's class identity including ['C', 'F', 'S']
    * @return the newly created property
    */ 
   private Property addCSSProp(int propId, Object parObj, char parClass, String newVal)
   {
   		Property refProp = new Property(propId, parObj, parClass, newVal, clientManager);
		addProp(refProp, true);  // root value prop identified according to its id 
		return refProp;
   }
   
   private Property addCSSProp(int propId, Object parObj, char parClass, Object objVal)
   {
   		Property refProp = new Property(propId, parObj, parClass, objVal, clientManager);
		addProp(refProp, true);  // root value prop identified according to its id 
		return refProp;
   }
   
   
    /**
    * Refresh the screen by updating the MG properties with 
    * the client GUI object display
    * @param useExternalMemo check if there is external Memo class file associated with this control, 
    * and update its properties too in case of an update of property is found
    * @param col if column is involved
    */
   protected void refreshDisplay(boolean useExternalMemo, boolean col)
   {
   		for (int i=0; i<getSize(); i++)
   		{
   			Property refProp = getProp(i);
   			if (col)
   				refProp.refreshColumn(useExternalMemo);
   			else	
   				refProp.refreshDisplay(useExternalMemo);
   		}
   }
   
   
   /**
    * Fill the XML data details according to it
    * @param ctrlPar is a control parent
    */ 
   protected void fillCSSStyle(Control ctrlPar)
   {
   		Property currValProp = getPropById(PROP_TYPE_DEFAULT_STYLE);
   		
   		String currStyle = guiManager.getCurrStyle(ctrlPar);
   		if (currValProp == null)
   		{
   			addCSSProp(PROP_TYPE_DEFAULT_STYLE, ctrlPar,'C',currStyle);
   		}
   		else
   		{
   			Property mouseOverProp = getPropById(PROP_TYPE_MOUSEOVER_STYLE);
   			
   			Property mouseDownProp = getPropById(PROP_TYPE_MOUSEDOWN_STYLE);
   			
   			// update also the external value that was already received from the server
   			currValProp.setExternalStyle(currStyle);
   			if (mouseOverProp != null)
   			{
   				mouseOverProp.setExternalStyle(currStyle);
   			}
   			if (mouseDownProp != null)
   			{
   				mouseDownProp.setExternalStyle(currStyle);
   			}	
   		}		
   }
   
    /**
    * Fill the XML data details according to it
    * @param parTask is the parent task
    */ 
   protected void fillDataByExists(Task parTask)
   {
     String tag = xmlParser.getNextTag();
     while (fillExistInnerObjects(tag,parTask))
     {
       tag = xmlParser.getNextTag();
     }
   }
   
   
    /**
    * Fill the XML data details according to it
    * @param parObj is a control parent
    * @param parClass is the prop owner's class identity including ['C', 'F', 'S']
    * @param parTask is the parent task
    */ 
   protected void fillData(Object parObj, char parClass, Task parTask)
   { 
     String tag = xmlParser.getNextTag();
     while (initInnerObjects(tag,parObj,parClass,parTask))
     {
       tag = xmlParser.getNextTag();
     }
   }
   
   /**
    * get the #PropTable size
    * @return the prop table size
    */
   protected int getSize()
   {
   	return props.size();
   }
   

   /**
    * Fill the XML data details according to it
    * @return Boolean whether there is a next element in the Vector or not
    */ 
   private boolean initInnerObjects(String tag, Object parObj, char parClass, Task parTask)
   {
      if (tag !=null)
      {
       if(tag.equals("prop"))
       {
         Property refProp = new Property(clientManager);
         refProp.fillData(parObj,parClass,parTask);
         addProp(refProp,true);
         if (refProp.getID() == PROP_TYPE_HYPERLINK)
         	parTask.addHyperLinkProp(refProp);

         return true;
       }
      }
      return false;
   }
  
   
/**
* Get the value of the "ditidx" or "id" attribute
* @param attrs the name-value Vector
* @return the attribute value, or null if there is none
*/
   private String fillName(Vector attrs)
   { 
 	   	String attrName = null, attrValue, idValue = null;
      	for (int i=0; i<attrs.size(); i+=2)
      	{
     		attrName = (String)attrs.elementAt(i);
     		attrValue = (String)attrs.elementAt(i+1);
     		if (attrName.equals("ditidx") || attrName.equals("id"))
     		{
     			idValue = attrValue;
     			break;
     		}	
     	}
       	if (idValue == null)
       		clientManager.writeErrorToLog(new StringBuffer()
       		.append("There is no such attr. to <control ...> tag, insert case to PropTable.FillName() for ").append(attrName).toString());
       	
		return idValue;
   		
   }

}
