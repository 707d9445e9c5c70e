package browserClient;

import java.util.Vector;

public class CommandsTable implements ConstInterface {
  private Vector      cmds;
  private int         iterationIdx = 0;
  private ClientManager     clientManager;
  private XMLparser   xmlParser;

  // nalezne a vrati prvni prikaz z tabulky, ktery ma hodnotu pridelene ramce shodnou s parametrem volani nebo null,
  // pokud takovy prikaz nenajde
  private Command extractCmd( int cmdFrame) {
    Command cmd;
    int     i, j;
    int     currSize = getSize();

    if (currSize == 0)
      return null;
    else
      if (iterationIdx >= currSize)
        iterationIdx = 0;

    // nejdriv se pokusime najit prikaz pridani ukolu (typ A), ktery uz neni odvozen
    while (iterationIdx < currSize) {
      cmd = getCmd( iterationIdx);
      if (cmd.getType() == CMD_TYPE_ABORT && !cmd.getTaskId().startsWith("-") && cmd.getFrame() == cmdFrame) { // take ho a zkoukni jestli neni nekde mezi tim nejaky jiny prikaz, ktery se na ten ukol odkazuje a je nutny provest drive nez zalozeni ukolu

        for (j=0; j<iterationIdx; j++) {
          Command iterCmd = getCmd( j);
          if (iterCmd.getType() == CMD_TYPE_VERIFY && iterCmd.getFrame() == cmdFrame) {
            Task valueCompTask         = clientManager.getMgDataTab().getTaskByID( iterCmd.getTaskId());	// ukol, kteremu byla spoctena hodnota podminky
            Task createdSubroutineTask = clientManager.getMgDataTab().getTaskByID( cmd.getTaskId());				// ukol vytvareny instrukci PERFORM

            if (valueCompTask != null && valueCompTask.isDescendentOf( createdSubroutineTask))	{                // ukol, kteremu byla spoctena hodnota podminky je zavisly na instanci vytvaranem pres PERFORM
              cmds.removeElementAt( j);
              iterationIdx--;
              return iterCmd;
            }
          }
        }

        // cmd neni zavisly na zadnem jinem prikazu, takze je mozne ho vratit
        cmds.removeElementAt( iterationIdx);

        // protoze muze existovat i prikaz zpracovani pridani ukolu (zacina minusem - tzn. -A), musime je spolu sloucit
        // nactene zalozceni ukolu my mame ulozeny v cmd (typ A) doplnime jej o zpracovani
        int currSize2 = getSize();
        for (j=0; j<currSize2; j++) { // dohledam zpracovani ukolu
          String taskId = getCmd( j).getTaskId();

          if (taskId != null && taskId.equals( "-" + cmd.getTaskId())) { // zpracovani ukolu ma pred id minus => je potomkem mnou vraceneho prikazu
            cmd.combine( getCmd(j));
            cmds.removeElementAt( j);
            break; // uz jsem nasel to co jsem hledal - ukoncit cyklus
          }
        }

        return cmd;
      } // if
      else
        iterationIdx++;
    } // while

    // pokud jsem nic neurcil podle posledniho kriteria, pridelim cmd tu provadeni ukolu
    for (i=0; i<currSize; i++) {
      cmd = getCmd( i);
      if (cmd.getType() == CMD_TYPE_VERIFY && cmd.getFrame() == cmdFrame &&
          clientManager.getMgDataTab().getTaskByID( cmd.getTaskId()) != null) {
        cmds.removeElementAt( i);
        return cmd;
      }
    }

    // pokud jsem nic neurcil podle predchoziho kriteria, pridelim cmd tu co dojede
    iterationIdx = 0;
    while (iterationIdx < currSize) {
      cmd = getCmd( iterationIdx);
      if (cmd.getFrame() == cmdFrame) {
        cmds.removeElementAt( iterationIdx);
        return cmd;
      }
      iterationIdx++;
    }

    return null;
  } // extractCmd


  protected boolean existsCommand( char cmdType) {
    if (cmds == null)
      return false;

    for (int i=0; i<cmds.size(); i++)
      if (getCmd( i).getType() == cmdType)
        return true;
    return false;
  } // existsCommand


  CommandsTable( ClientManager owner) {
    cmds          = new Vector();
    clientManager = owner;
    xmlParser = clientManager.getXMLParser();
  }
  
  protected void addCmd( Command cmd) {
    cmds.addElement( cmd);
  } //addCmd


  protected void fillData() {
    boolean result = true;
    
    while (result)
    {
      result = initInnerObjects( xmlParser.getNextTag());
    }
  } // fillData


  private Command getCmd( int cmdIdx) {
    return (Command) cmds.elementAt( cmdIdx);
  } // getCmd


  protected void clear() {
      cmds.removeAllElements();
  } // clear


  private boolean initInnerObjects( String tagId) {
    Command command;
    
    if (tagId == null)
      return false;
    
    if (tagId.equals( "command"))
    {
      command = new Command( clientManager);
      command.fillData();

      if (command.isReplaceWindowCmd())                 // specialni typ prikazu - bude vykonan ihned
        command.execute( null);
      else       
        cmds.addElement( command);
            
      return true;
    }
    return false;
  } // initInnerObjects

  
  protected void executeCommands( Expression taskDecl) {
    Command iterCmd;
    int i, j;
    int commandFrame = clientManager.getCmdFrame();
    clientManager.add1toCmdFrame();

    // prikazy typu S, ktere jsou az za prvnim blokujicim prikazem, se presunou pred nej
    int firstDeterCmdPos = -1;
    for (i=0; i<getSize(); i++) {
      int currCmdType = getCmd(i).getType();
      if (getCmd(i).isBlocking() && firstDeterCmdPos == -1)
        firstDeterCmdPos = i;
      else if (currCmdType == CMD_TYPE_RESULT && firstDeterCmdPos != -1) {
        cmds.insertElementAt( getCmd( i), firstDeterCmdPos++); // prikaz S vlozim pred blokujici
        cmds.removeElementAt( i+1);
      }
    }

    // v CommandsTable mozna jsou nejake prikazy nasledujici za determinovanym => dal je nema cenu zpracovavat hned
    for (i=0; i<getSize(); i++) {
      iterCmd = getCmd( i);
      iterCmd.setFrame( commandFrame);
      if (iterCmd.isBlocking()) { // za blokujicim prikazem zadne prikazy nejsou! Je to "kopec" -> nutno presunout do clientManager.cmdsTab
        for (j=i+1; j<getSize(); j++)
          clientManager.addUnframedCmd( getCmd(j));

        cmds.setSize( i+1 );
        break;
      }
    }

    while (getSize() > 0) { // zpracovavame dokud je v tabulce alespon jeden prikaz
      Command cmd = extractCmd( commandFrame);

      if (cmd == null)      // neni nic co by patrilo do ramce
        break;

      cmd.execute( taskDecl);
    }
  } // executeCommands


  protected int getSize() {
      return cmds.size();
  } // getSize


  protected void buildXML( StringBuffer strBuff) {
    for (int i=0; i<cmds.size(); i++)
      ((Command) cmds.elementAt(i)).buildXML( strBuff);

    clear();  
  } // buildXML
} // CommandsTable
