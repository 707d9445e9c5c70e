package browserClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

public class XMLparser implements ConstInterface
{
    private int currIndex=0;
    private String XMLdata="";
    private int SARindex;
    private Vector History = new Vector();
    private Compressor zipper = new Compressor();
    private ClientManager clientManager;

    private String charset=null;
    private char paddingSpaces[]=null;

    private static final int XML_MIN_RANDOM=-48;
    private static final int XML_MAX_RANDOM=47;
    private static final int XML_ILLEGAL_RANDOM=-20;
    private static final char XML_ZIP_FLAG = ',';

    protected String unScramble (String input, int startFrom, int noUpTo)
    {
        noUpTo--;
        int st = locateScramble(input, startFrom);
        char lastChar=input.charAt(st-1);

        // Not compressed: read the column-scrambled text back in order
        if((lastChar!=XML_ZIP_FLAG) && (lastChar!=XML_ZIP_NO_SCRAMBLE_FLAG))
        {
            if(clientManager.isCompressWithoutScramble())
            {
                return input;
            }

            char arr[] = new char[noUpTo-st+1];

            int skip = arr.length;
            int skipKey = getScrambleKey(lastChar);
            int limit = skipKey + (int)Math.sqrt(skip);

            int unitSkip = skip / limit;
            int remainder = skip % limit;

            int pointer = 0;
            int loopCount = 0;
            while(pointer < arr.length)
            {
                int currIndex = loopCount;
                int subCount = 1;
                while((currIndex < arr.length) && (pointer < arr.length))
                {
                    arr[pointer] = input.charAt(currIndex+st);
                    currIndex += unitSkip;
                    if(subCount <= remainder)
                    {
                        currIndex++;
                    }
                    pointer++;
                    subCount++;
                }
                loopCount++;
            }

            return new String(arr);
        }

        char[] hexString = new char[(noUpTo-st+1)/2];
        String outputString = null;
        if(charset==null)
        {
                charset = clientManager.getGUIManager().getCharset();
        } try
            {

            int count=0;

            for(int i=st;i<=noUpTo;i+=2)
            {
                //gets the 2 ASCII codes for the the ASCII characters
                //which will combine to form a single byte of a message
                int entry1 = Character.digit(input.charAt(i),16);
                int entry2 = Character.digit(input.charAt(i+1),16);

                //converts the 2 ASCII codes into a byte
                int sum = 16*entry1+entry2;

                hexString[count++]=(char)sum;
            }

            char[] unZipped=zipper.deCompress(hexString,0,count-1);
            byte[] output = new byte[unZipped.length];
            for(int i=0;i<unZipped.length;i++) {
                 output[i]=(byte)unZipped[i];
            }


            try {
                    outputString = new String(output,charset);
            } catch (UnsupportedEncodingException e) {
                    // Fall back to Latin-1
                    charset="8859_1";
                    outputString = new String(output,charset);
            }

        } catch(IOException e)
        {
            if (outputString==null) throw (new Error("Unable to parse server message"));
        }

        return (outputString);
    } // protected String unScramble (String, int, int)

    protected String unScramble (String input)
    {
        return unScramble(input,0,input.length()-1);
    }

    protected String getNextTag ()
    {
        if (XMLdata.length()-1-currIndex<=0) return (null);

        int iEnd=XMLdata.indexOf(">", currIndex);
        if (iEnd==-1) return (null);
        String strAux=XMLdata.substring(currIndex, iEnd);

        int i;
        for (i=1; i<strAux.length(); ++i) {
            char c=strAux.charAt(i);
            if (Character.isLetter(c) || (c=='/')) break;
        } // for (int i=1; i<strAux.length(); ++i) {

        if (i>=strAux.length()) return (null);
        int j=strAux.indexOf(" ", i);
        if (j==-1) return (strAux.substring(i));
        return (strAux.substring(i, j));
    } // protected String getNextTag ()

    protected void add2CurrIndex (int i)
    {
        currIndex+=i;
    }

    protected String getXMLsubstring (int iEnd)
    {
        return (XMLdata.substring(currIndex, iEnd));
    } // protected String getXMLsubstring (int iEnd)

    private int indexOf (String str, String strFind[], int iStart)
    {
        int iFound=-1;
        for (int i=0; i<strFind.length; i++)
        {
            if (strFind[i]==null) continue;
            int iF=str.indexOf(strFind[i], iStart);
            if (iF==-1) strFind[i]=null;
            else if ((iF<iFound) || (iFound==-1))
            {
                iFound=iF;
                SARindex=i;
            } // Else if ((iF<iFound) || (iFound==-1))
        } // for (int i=0; i<strFind.length; i++)
        if (iFound>-1) return (iFound);
        SARindex=-1;
        return (-1);
    } // private int indexOf (String str, String strFind[], int iStart)

    protected static String reverse (String str)
    {
        if (str==null) return (null);
        int length=str.length();
        char[] reverse = new char[length];
        for (int i=length-1, j=0; i>=0; i--, j++) {
            reverse[j]=str.charAt(i);
        }
        return (new String(reverse));
    } // protected static String reverse (String str)

    private static int getScrambleKey (char c)
    {
        return (c-'P');
    }

    private static int randomScramble (int length)
    {
        double dLength=Math.sqrt(length);
        int minRandom=XML_MIN_RANDOM;
        int maxRandom=XML_MAX_RANDOM;
        if (minRandom<(int)(-1*dLength/2)) minRandom=(int)(-1*dLength/2);
        if (maxRandom>(int)(dLength/2)) maxRandom=(int)(dLength/2);
        int key = (int)(Math.random()*(maxRandom-minRandom))+minRandom;
        if (key==XML_ILLEGAL_RANDOM) key=XML_ILLEGAL_RANDOM+1;
        return (key);
    } // private static int randomScramble (int length)

    // strDelete 2 times from outside of strInput
    protected static String DeleteStringsFromEnds (String strInput, String strDelete)
    {
        if (strInput.startsWith(strDelete))
        {
            strInput=strInput.substring(strDelete.length());
        } // if (strInput.startsWith(strDelete))
        if (strInput.endsWith(strDelete))
        {
            strInput=strInput.substring(0, strInput.length()-strDelete.length());
        } // if (strInput.endsWith(strDelete))
        if (strInput.length()==0) return (null);
        return (strInput);
    } // protected static String DeleteStringsFromEnds (String strInput, String strDelete)

    protected int getCurrIndex ()
    {
        return (currIndex);
    }

    protected void setCurrIndex (int currIndex)
    {
        this.currIndex=currIndex;
    }

    // Deletes 3 last didables in the history vector and restores the kept information
    protected void pop ()
    {
        int iSize=History.size();
        Integer helpInteger=(Integer)History.elementAt(iSize-1);
        this.SARindex=helpInteger.intValue();
        this.XMLdata=(String)History.elementAt(iSize-2);
        helpInteger=(Integer)History.elementAt(iSize-3);
        this.currIndex=helpInteger.intValue();
        History.setSize(iSize-3);
    } // protected void pop ()

    // pad a String object with spaces to specified length.
    protected String padStr (String value, int length)
    {
        StringBuffer strbuf = null;
        int paddingCount = length - value.length();

        if(paddingCount > 0)
        {
            if((paddingSpaces == null) || (paddingSpaces.length < paddingCount))
            {
                paddingSpaces = new char[paddingCount];
                for(int i = 0; i < paddingCount; i++)
                {
                    paddingSpaces[i] = ' ';
                }
            }
            strbuf = new StringBuffer(value);
            strbuf.append(paddingSpaces, 0, paddingCount);
            value = strbuf.toString();
        }
        return value;
    }

    protected static String searchAndReplace (String strStr, String strFind, String strRepl)
    {
        int iStart=0;
        int iIndex=strStr.indexOf(strFind);
        if (iIndex==-1) return (strStr);

        StringBuffer strBuf=new StringBuffer(strStr.length());
        while (iIndex != -1) {
            strBuf.append((new StringBuffer(
                                strStr.substring(iStart, iIndex))).toString()+strRepl);
            iStart=iIndex+strFind.length();
            iIndex=strStr.indexOf(strFind, iStart);
        }
        strBuf.append(strStr.substring(iStart));
        return (strBuf.toString());
    } // protected static String searchAndReplace (String strStr, String strFind, String strRepl)

    // Search and replace a vector elements!
    protected static void searchAndReplace (Vector vectStr, String strFind, String strRepl)
    {
        if (vectStr==null) return;
        int iVectSize=vectStr.size();
        for (int i=0; i<iVectSize; i++) {
            String strValue=(String)vectStr.elementAt(i);
            if (strValue!=null)
                if (strValue.indexOf(strFind)!=-1) {
                    strValue=searchAndReplace(strValue, strFind, strRepl);
                    vectStr.setElementAt(strValue, i);
                }
        } // for (int i=0; i<iVectSize; i++) {
    } // protected static void searchAndReplace (Vector vectStr, String strFind, String strRepl)

    //This function replaces in the string received as the first parameter
    //all the places where the substring received as the second parameter
    //is contained. Instead of all this parameters are replaced with the
    //corresponding string received as the third parameter.
    protected String searchAndReplace (String strStr, String strFind[], String strRepl[]) {
        try
        {   int iStart=0;
            SARindex=0;
            String strTmp[] = (String [])strFind.clone();
            int iIndex=indexOf(strStr, strTmp, iStart);
            if (iIndex==-1) return (strStr);

            StringBuffer strBuf=new StringBuffer(strStr.length());
            while (iIndex != -1) {
                strBuf.append((new StringBuffer(
                                    strStr.substring(iStart, iIndex))).toString()+strRepl[SARindex]);
                iStart=iIndex+strTmp[SARindex].length();
                iIndex=indexOf(strStr, strTmp, iStart);
            } // while (iIndex != -1) {
            strBuf.append(strStr.substring(iStart));
            return (strBuf.toString());
         }
         finally
         {
         }

    } // protected String searchAndReplace (String strStr, String strFind[], String strRepl[])

    protected String ChangeSpecial (String strAux)
    {
        String strFind[]=new String[]{"\\\\", "\\q", "\\o", "\\l", "\\g", "\\e", "\\r", "\\n"};
        String strRepl[]=new String[]{"\\", "\"", "\'", "<", ">", "=", "\r", "\n"};
        return (searchAndReplace(strAux, strFind, strRepl));
    } // protected String ChangeSpecial (String strAux)

    protected String ChangeToSpecial (String strAux)
    {
        String strFind[]=new String[]{"\\", "\"", "<", ">", "=", "\r", "\n"};
        String strRepl[]=new String[]{"\\\\", "\\q", "\\l", "\\g", "\\e", "\\r", "\\n"};
        return (searchAndReplace(strAux, strFind, strRepl));
    } // protected String ChangeToSpecial (String strAux)

    protected XMLparser (ClientManager clientManager)
    {
        this.clientManager = clientManager;
    }

    protected static int getInt(String intAttr)
    {
        String attr=DeleteStringsFromEnds(intAttr, "\"").trim();
        return Integer.parseInt(attr);
    }

    protected static Vector getTokens (String strInput, String strSep, boolean bConvert)
    {
        Vector vectResult=new Vector();
        StringTokenizer strAuxToken=null;
        // Converting strInput to the format (attr), (attr), ... (attr)
        if (bConvert) strInput=convertEmptyAttrs(strInput.trim());
        strAuxToken=new StringTokenizer(strInput, strSep, false);
        int iTk=0;
        while (strAuxToken.hasMoreTokens())
        {
            String token=strAuxToken.nextToken();
            if ((iTk++%2==0) && bConvert)
            {
                token=token.trim();
                if (token.endsWith("=")) token=token.substring(0, token.length()-1);
            } // if ((iTk++%2==0) && bConvert)
            if (token!=null)
                vectResult.addElement(token);
            else
                throw new Error("in xmlParser.getTokens() null token value");
        } // while (strAuxToken.hasMoreTokens())
        return (vectResult);
    } // protected static Vector getTokens (String strInput, String strSep, boolean bConvert)

    protected static Vector getTokens (String strInput, String strSep)
    {
        return (getTokens(strInput, strSep, true));
    } // protected static Vector getTokens (String strInput, String strSep)

    protected void push ()
    {
        History.addElement(new Integer(currIndex));
        History.addElement(XMLdata);
        History.addElement(new Integer(SARindex));
    } // protected void push ()

    protected static boolean getBoolean (String boolAttr)
    {
        if (boolAttr.charAt(0)!='1') return (false);
        else return (true);
    } // protected static boolean getBoolean (String boolAttr)

    protected static String rtrim(String string)
    {
        if((string == null) || (string.length() == 0))
            {return string;}
            {
                int last = string.length() - 1;
                while((last >= 0) && (string.charAt(last) == ' '))
                {
                    last--;
                }
                last++;
                if(last < string.length())
                {
                    string = string.substring(0, last);
                }
            }
        return string;
     }

    static String replaceStringTokens(String source,
                                      String token, int occurrence, String replacer)
    {
        int start = 0, tokLen = token.length();
        StringBuffer newSource = new StringBuffer();

        if (replacer != null) { // if null then don't replace anything

            // Find the specified occurrence of the token
            for (int i = 0; i < occurrence && start != -1; i++)
                start = source.indexOf(token, start + (i == 0 ? 0 : tokLen));

            // Do not replace anything
            if (start == -1)
                newSource.append(source);

            // If an occurrence of the token exists
            else
                newSource
                    .append(source.substring(0, start))
                    .append(replacer)
                    .append(source.substring(start + tokLen, source.length()));

        } else { // replacer == null so don't replace anything
            newSource.append(source);
        }

        return newSource.toString(); // return the new source
    }

    protected String getXMLdata ()
    {
        return (XMLdata);
    }

    protected void setXMLdata (String xmlData)
    {
        if (xmlData!=null) this.XMLdata=xmlData.trim();
        else this.XMLdata=null;
    }

    private static String convertEmptyAttrs (String str)
    {
        int i=0;
        String strEmpty="\"\"";
        while ((i=str.indexOf(strEmpty, i))!=-1)
            str=(new StringBuffer(str.substring(0, i+1))).append(" ").
                        append(str.substring(i+1)).toString();
        return (str);
    } // String convertEmptyAttrs (String str)

    protected void setCurrIndex2EndOfTag ()
    {
        currIndex=XMLdata.indexOf(">", currIndex)+1;
    } // protected void setCurrIndex2EndOfTag ()

    protected static String scramble (String str)
    {
        int arrayLength = str.length();
        int key2 = randomScramble(arrayLength);
        int key1 = key2+(int)Math.sqrt(arrayLength);

        StringBuffer buffer = new StringBuffer(arrayLength+1);
        buffer.append((char)('P'+key2));

        for(int i = 0; i < key1; i++)
        {
            int currIndex = i;
            while(currIndex < arrayLength)
            {
                buffer.append(str.charAt(currIndex));
                currIndex += key1;
            }
        }
        buffer.append('_');
        return buffer.toString();

    }

    private static int locateScramble (String result, int startFrom)
    {
        int st=startFrom;
        while ((st<result.length()) &&
            (Character.isWhitespace(result.charAt(st)))) ++st;
        st++; // 0 - dash, 1 - identifier
        return (st);
    } // private static int locateScramble (String result, int startFrom)
}
