/*
 * Compresses and restores char arrays with LZSS, using a ring buffer and a binary search tree of
 * buffer positions to find the longest earlier match. compress updates the tree through
 * insert_node and delete_node as it slides its lookahead window. It writes groups of up to eight
 * items, each group led by a flag char whose bits mark a literal (1) or a position/length pair
 * (0), and deCompress reads that format back. All calls share the instance's buffer and tree
 * arrays.
 */
package browserClient;

// komprese a dekomprese znakovych poli metodou LZSS (kruhovy buffer a binarni vyhledavaci strom)
public class Compressor {
  /**
   * Matches of THRESHOLD chars or fewer are sent as literals; NIL equals N, which is never a
   * buffer position.
   */
  static final int THRESHOLD = 2, N = 4096, F = 18, NIL = N,
           BLANK = 0;

  /**
   * The F - 1 extra slots mirror the buffer start, so comparisons reading up to r + F - 1 need no
   * wrap.
   */
  private char[] text_buffer_ = new char[N + F - 1];
  private int text_ptr_,
              match_position_, match_length_;
  /**
   * rson_ indices N + 1 to N + 65536 are tree roots, one for each 16-bit char value.
   */
  private int[] lson_ = new int[N+1],
                rson_ = new int[N+65537], // koren stromu pro kazdy znak (0 az 65535)
                dad_  = new int[N+1];

  private void init_ring_buffer () {
    int i, j;

    for(i = 0, j = N - F; j != 0; j--) {
      text_buffer_[text_ptr_ + i++] = BLANK;
    }
  }

  //Dekompresse
  public char[] deCompress(char[] val, int start, int end) {
    int  i, j, k, r, c, limit = end - start; // limit -> velikost vstupniho useku

    int pos = 0;     // pozice zapisu do qv
    char[] qv = new char[limit]; // dekomprimovana data

    // end is inclusive, so start 0 and end 9 cover ten chars.
    end++;

    int flag;

    SYNCHRONIZ();
    init_ring_buffer();

    r = N - F;
    flag = 0;

    for(;;) {
      // A flag is stored as c | 0xff00, so bit 8 stays set for eight shifts; when it clears, the
      // next char is read as a new flag.
      if(((flag >>= 1) & 256) == 0) {

        if(start >= end)
          break;

        c = val[start++];
        flag = c | 0xff00;
      }

      if((flag & 1) != 0) {
        c = val[start++];
        qv[pos++] = (char)c;

        // dostanu se tak nad velikost pole qv -> zvetsim ho
        if ( ( (pos+1) % limit) == 0) {
          char[] biggerQv = new char[qv.length + limit];
          System.arraycopy( qv, 0, biggerQv, 0, qv.length);
          qv = biggerQv;
        }

        text_buffer_[text_ptr_ + r++] = (char)c;
        r &= 0xfff;
      }
      else {
        if(start >= end) break;

        c = val[start++];

        j = val[start++];
        // The position's top four bits come from the high nibble of the second char. The loop
        // copies j + 1 chars, so a stored length of 2 gives j = 4 and five chars.
        i = c | ((j & 0xf0) << 4);
        j = (j & 0x0f) + THRESHOLD;

        for(k = 0; k++ <= j;) {
          c = text_buffer_[text_ptr_ + i++];
          i &= 0xfff;
          qv[pos++] = (char)c;

          // dostanu se tak nad velikost pole qv -> zvetsim ho
          if ( ( (pos+1) % limit) == 0) {
            char[] biggerQv = new char[qv.length + limit];
            System.arraycopy( qv, 0, biggerQv, 0, qv.length);
            qv = biggerQv;
          }

          text_buffer_[text_ptr_ + r++] = (char)c;
          r &= 0xfff;
        }
      }
    } // for

    char[] retVal = new char[pos]; 
    System.arraycopy( qv, 0, retVal, 0, pos);
    return retVal;
  } // deCompress


  private void init_tree() {
    int  i;

    for (i = N + 1; i <= N + 65536; i++)
      rson_[i] = NIL;

    for (i = 0; i < N; i++)
      dad_[i] = NIL;
  }


  private void insert_node( int r) {
    int  i, p, cmp;

    cmp = 1;	
    // Starts at the root for the first char at r, so only strings with that same first char are
    // compared.
    p = N + 1 + ((int)text_buffer_[text_ptr_ + r]);

    lson_[r] = rson_[r] = NIL;	
    match_length_ = 0;

    for ( ; ; ) {
      if( cmp >= 0) { 
        if ( rson_[p] != NIL)
          p = rson_[p];

        else {
          rson_[p] = r;
          dad_[r] = p;
          return;
        }
      }

      else {
        if( lson_[p] != NIL)
          p = lson_[p];

        else {
          lson_[p] = r;
          dad_[r] = p;
          return;
        }
      }

      for( i = 1; i < F; i++)
        if ((cmp = (int)(text_buffer_[text_ptr_ + r + i]) -
            (int)(text_buffer_[text_ptr_ + p + i])) != 0)
          break;

      if( i > match_length_) {
        match_position_ = p;

        if( (match_length_ = i) >= F)
          break;
      }
    } // for

    // A full F-char match puts r in place of the older node p, so the tree keeps the nearer
    // position.
    dad_[r] = dad_[p];
    lson_[r] = lson_[p];

    rson_[r] = rson_[p];
    dad_[lson_[p]] = r;
    dad_[rson_[p]] = r;

    if( rson_[dad_[p]] == p)
      rson_[dad_[p]] = r;

    else
      lson_[dad_[p]] = r;

    dad_[p] = NIL;
  }

  private void delete_node( int p)  {
    int   q;

    if( dad_[p] == NIL)
      return;

    if ( rson_[p] == NIL)
      q = lson_[p];

    else if ( lson_[p] == NIL)
      q = rson_[p];

    else {
      // With two children, the rightmost node of the left subtree takes p's place.
      q = lson_[p];

      if ( rson_[q] != NIL) {
        do {
          q = rson_[q];
        } while ( rson_[q] != NIL);

        rson_[dad_[q]] = lson_[q];
        dad_[lson_[q]] = dad_[q];
        lson_[q] = lson_[p];
        dad_[lson_[p]] = q;
      }

      rson_[q] = rson_[p];
      dad_[rson_[p]] = q;
    }

    dad_[q] = dad_[p];
    if ( rson_[dad_[p]] == p)
      rson_[dad_[p]] = q;

    else
      lson_[dad_[p]] = q;

    dad_[p] = NIL;		
  } // delete_node
  
  
  
  public char[] compress( char[] val, int start, int end){
    // vystup muze byt delsi nez vstup (jeden priznakovy znak na kazdych 8 polozek)
    char[] qv = new char[end - start + 1 + (end - start + 1) / 8 + 1];
    int qv_pos = 0;

    int i, c, len, r, s, last_match_length, code_buf_ptr;
    char[] code_buf = new char[17];
    char mask;

    end++;

    if (start >= end) return null;

    init_tree();
    code_buf[0] = 0;
    code_buf_ptr = mask = 1;
    s = 0;
    r = N - F; // 4078

    init_ring_buffer();

    for(len = 0; start != end && (len < F); len++) {
      c = val[start++];
      text_buffer_[text_ptr_ + r + len] = (char)c;
    }

    // Inserting the F positions before r and then r sets the first match_length_ and
    // match_position_.
    for(i = 1; i <= F; i++)
      insert_node(r - i);
    insert_node(r);

    do {
      if(match_length_ > len)
        match_length_ = len;
      // Such short matches would cost more as pairs, so one literal is sent and its flag bit is
      // set.
      if(match_length_ <= THRESHOLD) {
        match_length_ = 1;
        code_buf[0] |= mask;
        code_buf[code_buf_ptr++] = text_buffer_[text_ptr_ + r];
      }
      else {
        // The high nibble holds position bits 8 to 11, and the low nibble holds length minus
        // three, so a length of 5 stores 2.
        code_buf[code_buf_ptr++] = (char)match_position_;
        code_buf[code_buf_ptr++] = (char)
            (((match_position_ >> 4) & 0xf0)
            | (match_length_ - (THRESHOLD + 1)));
      }

      // After eight items the mask leaves the low byte, and the flag plus up to 16 chars are
      // flushed.
      if(((mask <<= 1) & 0xff) == 0) {
        for(i = 0; i < code_buf_ptr; i++)
          qv[qv_pos++] = code_buf[i];

        code_buf[0] = 0;
        code_buf_ptr = mask = 1;
      } // if

      last_match_length = match_length_;

      // Each consumed char replaces the oldest position s in the buffer and the tree; r is then
      // inserted.
      for(i = 0; i < last_match_length && start != end; i++) {
        c = val[start++];
        delete_node(s);
        text_buffer_[text_ptr_ + s] = (char)c;
        if(s < F - 1) text_buffer_[text_ptr_ + s + N] = (char)c;
        s = (s + 1) & (N - 1);
        r = (r + 1) & (N - 1);
        insert_node(r);
      } // for

      // Once input ends, the window keeps advancing while len shrinks to zero.
      while(i++ < last_match_length) {
        delete_node(s);
        s = (s + 1) & (N - 1);
        r = (r + 1) & (N - 1);

        if(--len != 0)
          insert_node(r);
      } // while
    }
    while(len > 0);

    for(i = 0; i < code_buf_ptr; i++)
      qv[qv_pos++] = code_buf[i];

    char[] retVal = new char[qv_pos]; 
    System.arraycopy( qv, 0, retVal, 0, qv_pos);
    return retVal;
  } // compress

  
  /**
   * deCompress calls this; compress relies on text_ptr_ staying 0.
   */
  private void SYNCHRONIZ() {
    text_ptr_ = 0;
  }
}
