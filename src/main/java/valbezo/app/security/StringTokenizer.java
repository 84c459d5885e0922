package valbezo.app.security;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Breaks a String down into substrings using a set of delimiter
 * characters given as a String.<br>
 * Tokens can be read in forward or backward direction, delimiters can
 * optionally be returned as tokens and delimiters enclosed in quotes
 * can optionally be ignored.
 */
public class StringTokenizer implements Enumeration {

    /**
     * Indicates forward tokenization direction
     */
    public static final int DIRECTION_FORWARD = 0;

    /**
     * Indicates reversed tokenization direction
     */
    public static final int  DIRECTION_BACKWARD = 1;

    /**
     * Quote characters; delimiters enclosed in them are ignored when quotes
     * are enabled, unless the quote is escaped with the back slash character.
     */
    private final String QUOTES = "'\"";
    /**
     * Current position of the tokenizer
     */
    protected  int currentPosition;
    /**
     * Maximum position of the tokenizer
     */
    protected  int maxPosition;
    /**
     * String to be tokenized
     */
    protected  String str;
    /**
     * Delimiter characters
     */
    protected  String delimiters;
    /**
     * When true, forward parsing returns each delimiter as its own one-character token; the skip
     * and count loops then leave delimiters alone.
     */
    protected boolean retTokens;
    /**
     * Index of the quote character that opened the current quoted range, or -1 when none is open.
     */
    protected int lastQuoteIdx = -1;
    /**
     * Memorizes last quote character
     */
    protected char lastQuote = 0;

    /**
     * True means quote characters are ordinary text; this is the default, so quoting stays off
     * until setQuotesEnabled(true).
     */
    protected boolean ignoreQuotes = true;

    /**
     * When false, each delimiter that starts the string or follows another delimiter yields an
     * empty token, e.g. "a,,b" with "," gives "a", "", "b".
     */
    protected boolean ignoreDoubleTokens;
    /**
     * First index for the current direction: 0 forward, str.length()-1 backward. Set only by
     * reset().
     */
    protected int minimumIndex = 0;
    /**
     * Memorizes the last index of a next token if retrieved
     */
    protected int tokenIndex = -1;

    /**
     * The tokenizing direction
     */
    protected int parseDirection = DIRECTION_FORWARD;

    /**
     * Constructs a string tokenizer for the specified string using the
     * specified delimiters.
     *
     * @param str a string to be parsed, null is taken as an empty string.
     * @param delim the delimiter characters
     * @param returnTokens if true, delimiter characters are treated as tokens
     * if false, only consecutive non delimiter characters are
     * treated as tokens.
     * @param ignoreConsecutiveTokens if true consecutive delimiters are skipped,
     * if false an empty token (String "") is returned between them.
     */
    public StringTokenizer(String str, String delim, boolean returnTokens, boolean ignoreConsecutiveTokens) {
        // A null string behaves as "", so both directions then report no tokens.
        this.str = (str == null ? "" : str);
        // delim is not checked; every delimiter test calls indexOf on it, so it must not be null.
        delimiters = delim;
        retTokens = returnTokens;
        ignoreDoubleTokens = ignoreConsecutiveTokens;
        // currentPos and maxPos are set by reset()
        setTokenizeDirection(DIRECTION_FORWARD);
    }

    /**
     * Constructs a string tokenizer for the specified string using the
     * specified delimiters; consecutive delimiters are skipped.
     *
     * @param str a string to be parsed.
     * @param delim the delimiter characters
     * @param returnTokens if true, delimiter characters are treated as tokens
     * if false, only consecutive non delimiter characters are
     * treated as tokens.
     */
    public StringTokenizer(String str, String delim, boolean returnTokens) {
        this(str, delim, returnTokens, true);
    }

    /**
     * Constructs a string tokenizer for the specified string. The
     * tokenizer uses the specified delimiters and does not return them as tokens.
     *
     * @param str a string to be parsed.
     * @param delim the delimiter characters
     */
    public StringTokenizer(String str, String delim) {
        this(str, delim, false);
    }

    /**
     * Constructs a string tokenizer for the specified string. The
     * tokenizer uses the default delimiter set, which is " \t\n\r":
     * the space character, the tab character, the newline character, and
     * the return character.
     *
     * @param str a string to be parsed.
     */
    public StringTokenizer(String str) {
        this(str, " \t\n\r", false);
    }

    /**
     * Set the flag to return the delimiters as tokens.
     * @param val true if the delimiters should be returned as tokens
     */
    public synchronized void setReturnTokens(boolean val) {
        // Takes effect from the current position; the parser is not restarted.
        retTokens = val;
    }

    /**
     * Returns the string that is parsed.
     * @return the string that is parsed
     */
    public String toString() {
        return str;
    }

    /**
     * Sets the tokenize direction and restarts the parser.
     * @param Direction One of StringTokenizer.DIRECTION_FORWARD or StringTokenizer.DIRECTION_BACKWARD
     */
    public synchronized void setTokenizeDirection(int Direction) {
        parseDirection = Direction;
        // The positions mean different things in each direction, so switching must restart from
        // the new direction's first index.
        reset();
    }

    /**
     * Returns the tokenize direction (StringTokenizer.DIRECTION_FORWARD or StringTokenizer.DIRECTION_BACKWARD)
     * @return The current tokenize direction
     */
    public int getTokenizeDirection() {
        return parseDirection;
    }

    /**
     * Sets the string to be parsed and restarts the parser.
     * @param str a string to be parsed, null is taken as an empty string.
     */
    public synchronized void setString(final String str) {
        String s = str == null ? "" : str;
        synchronized(this){
            this.str = s;
            // Restarting also clears any quote left open by the previous string.
            reset();
        }
    }

    /**
     * Enables or disables quotes identifier.<br>
     * If quote identifiers are enabled, all
     * delimiters within a string enclosed in quotes are ignored.<br>
     * eg. "one two" three will be taken as token 1: one two token2: three
     * default: quotes disabled.
     * @param b if true quote identifiers are enabled
     */
    public void setQuotesEnabled(boolean b) {
        // Does not restart the parser or clear an open quote.
        ignoreQuotes = !b;
    }

    /**
     * Returns true of quote identifier parsing is enabled, false if not.
     * @see #setQuotesEnabled(boolean)
     * @return true if quote identifiers are enabled, false if not
     */
    public boolean getQuotesEnabled() {
        return !ignoreQuotes;
    }

    /**
     * Appends a string to the end of the String to parse.<br>
     * In forward direction the parse range is extended to the end of the
     * concatenated string.<br>
     * The tokenizer pointer remains untouched.<br>
     * Nothing happens if newString is null.
     * @param newString to add to the current parseable string
     */
    public synchronized void appendString(String newString) {
        if (newString != null) {
            switch (parseDirection) {
                // Backward parsing moves toward index 0 from the old end, so appended text is
                // reached only after reset().
                case DIRECTION_BACKWARD:
                    synchronized(this) {
                        str = str.concat(newString);
                    }
                    break;
                default:
                    synchronized(this) {
                        str = str.concat(newString);
                        // Raising the forward bound lets the current pass continue into the
                        // appended text.
                        maxPosition = str.length();
                    }
                    break;
            }
        }
    }

    /**
     * Returns the next token from this string tokenizer.
     * @exception NoSuchElementException if there are no more tokens in that direction
     * @return     the next token from this string tokenizer
     */
    public String nextToken(){
        String token = null;
        // Recorded before delimiters are skipped, so after skipped consecutive delimiters it can
        // point at a delimiter instead of the token's first character.
        tokenIndex = currentPosition;
        switch (parseDirection) {
            case DIRECTION_BACKWARD:
                token = nextBackwardToken();
                break;
            default: // DIRECTION_FORWARD
                token = nextForwardToken();
                break;

        }
        return  token;
    }

    /**
     * Returns the index of the last returned token.
     *
     * @return the index of the last token that was returned by one of the nextToken
     * functions
     */
    public int getTokenIndex(){
        return tokenIndex;
    }

    /**
     * Returns true if there are more tokens to parse.
     * @return     <code>true</code> if there are more tokens to be returned<br>
     * <code>false</code> otherwise.
     */
    public boolean hasMoreTokens() {
        switch (parseDirection) {
            case DIRECTION_BACKWARD:
                return hasBackwardMoreTokens();
            default: // DIRECTION_FORWARD
                return hasMoreForwardTokens();
        }
    }

    /**
     * Calculates the number of times that this tokenizer's
     * <code>nextToken</code> method can be called before it can't be called again.
     *
     * @return     the number of tokens remaining in the string using current
     * delimiters that was not returned by a call to <code>nextToken</code>.
     */
    public int countTokens() {
        // Counting works on a local copy of the position, so currentPosition does not move.
        switch (parseDirection) {
            case DIRECTION_BACKWARD:
                return countBackwardTokens();
            default: // DIRECTION_FORWARD
                return countForwardTokens();
        }
    }

    /**
     * Returns the next token in this string tokenizer's string using the delimiters
     * indicated by the delim argument.
     *
     * The new delimiters remain in use for all following calls.
     *
     * @param     delim the new delimiters.
     * @return    the next token, after switching to the new delimiter set.
     */
    public String nextToken(String delim) {
        // The new delimiters replace the old ones permanently, and the position is kept.
        delimiters = delim;
        return  nextToken();
    }

    /**
     * Returns true if there are more token elements available in the
     * direction currently set for the parser.
     * @return TRUE if there are more token elements to be retrieved by nextToken(),
     * FALSE if there are no more token elements in that direction
     */
    public boolean hasMoreElements() {
        return  hasMoreTokens();
    }

    /**
     * Returns the same value as the nextToken method, except that its declared
     * return value is Object rather than String.<br>
     * It exists so that this class can implement the Enumeration interface.
     * @return the next token in the string.
     */
    public Object nextElement() {
        return  nextToken();
    }

    /**
     * Restart tokenize process.
     * This causes the tokenizer to start at the beginning of the next possible
     * token in the set direction.
     */
    public synchronized void reset(){
        synchronized(this) {
            switch (parseDirection) {
                case DIRECTION_BACKWARD:
                    // Backward bounds start at the last index and stop before -1. For an empty
                    // string both are -1, so there are no tokens.
                    minimumIndex = str.length() -1;
                    maxPosition = -1;
                    break;
                default: //DIRECTION_FORWARD
                    minimumIndex = 0;
                    // maxPosition is an exclusive bound, so an empty string has no forward tokens.
                    maxPosition = str.length();
                    break;
            }
            // Forget any quote still open from a previous pass.
            lastQuote = 0;
            lastQuoteIdx = -1;
            // set the current pointers
            currentPosition = minimumIndex;
            tokenIndex = currentPosition;
        }
    }

    /**
     * Restarts the parser and stores all tokens in the set direction in an array.
     * @return An String[] array with all tokens, an empty array if there are none.
     */
    public String[] toArray() {
        // Restarting first makes the result independent of earlier reads; the tokenizer is left
        // exhausted afterwards.
        reset(); // reset parser to first token in that direction
        List<String> tokens = new ArrayList<String>();
        while (hasMoreTokens()) tokens.add(nextToken());
        return  tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Returns the character before the last returned token or
     * character 0x00 if there is none.
     * @return the character before the last returned token or 0x00
     */
    protected char getLastDelimiter() {
        try {
            // For tokenIndex 0 this reads index -1; the exception that follows is caught and 0 is
            // returned.
            return str.charAt(getTokenIndex() -1);
        } catch(Throwable t) {
            return 0;
        }
    }

    /**
     * Calculates the number of tokens in forward direction of the
     * current parse position.
     * @return  the number of tokens remaining in the string using current
     * delimiters that was not returned by a call to <code>nextToken</code>.
     */
    protected int countForwardTokens() {
        int count = 0;
        int start = 0;
        int currpos = currentPosition;
        while (currpos < maxPosition) {
            // ignore all delimiters
            while (!retTokens && currpos < maxPosition && isDelimiterAtIndex(currpos)) {
                // A delimiter right after a non-delimiter only ends that token; one at index 0 or
                // after another delimiter counts as an empty token. So ",a,,b" counts 4: "", "a",
                // "", "b".
                if (!ignoreDoubleTokens && currpos > 0 && delimiters.indexOf(str.charAt(currpos-1)) < 0) {
                    currpos++;
                } else if (!ignoreDoubleTokens && (currpos == 0 || delimiters.indexOf(str.charAt(currpos-1)) >= 0)) {
                    count++;
                    currpos++;
                } else if (ignoreDoubleTokens) {
                    currpos++;
                }
            }
            if (currpos >= maxPosition) break;
            start = currpos;
            // scan next token
            while (currpos < maxPosition && !isDelimiterAtIndex(currpos)) currpos++;
            // if return tokens is true each single char is a token
            if (retTokens && start==currpos && isDelimiterAtIndex(currpos)) currpos++;
            // this is a token ?
            count++;
        }
        return count;
    }

    /**
     * Calculates the number of tokens in backward direction of the
     * current parse position.
     * @return  the number of tokens remaining in the string using
     * the current delimiters that was not returned by a
     * call to <code>nextToken</code>.
     */
    protected int countBackwardTokens() {
        int count = 0;
        int start = 0;
        int currpos = currentPosition;
        while (currpos > maxPosition) {
            // ignore all delimiters
            while (!retTokens && currpos > maxPosition && isDelimiterAtIndex(currpos)) {
                // Mirror of the forward rule, looking at the next character: a delimiter at the
                // last index or before another delimiter counts as an empty token.
                if (!ignoreDoubleTokens && currpos < str.length() - 1 && delimiters.indexOf(str.charAt(currpos+1)) < 0) {
                    currpos--;
                } else if (!ignoreDoubleTokens && (currpos >= str.length() - 1 || delimiters.indexOf(str.charAt(currpos+1)) >= 0)) {
                    count++;
                    currpos--;
                } else if (ignoreDoubleTokens) {
                    currpos--;
                }
            }
            if (currpos <= maxPosition) break;
            start = currpos;
            // scan next token
            while (currpos > maxPosition && delimiters.indexOf(str.charAt(currpos)) < 0) currpos--;
            // if return tokens is true each single char is a token
            if (retTokens && start==currpos && isDelimiterAtIndex(currpos)) currpos--;
            count++;
        }
        return count;
    }

    /**
     * Returns the next token from the current substring in forward direction.
     * @exception     NoSuchElementException
     *                if this tokenizer's string has been exhausted in forward direction.
     * @return     the next token from this string tokenizer.
     */
    protected String nextForwardToken() {
        skipForwardDelimiters(); // skip consecutive delimiters if flag ignoreDoubleTokens is true
        // This check comes after skipping, so trailing delimiters with ignoreDoubleTokens set also
        // end in NoSuchElementException.
        if (currentPosition >= maxPosition) {
            throw  new NoSuchElementException();
        }
        //remember current pointer
        int start = currentPosition;
        lastQuoteIdx = -1;
        // scan token
        while (currentPosition < maxPosition && !isDelimiterAtIndex(currentPosition)) {
            currentPosition++;
        }
        // With delimiters returned, a delimiter at the token start is returned alone as a
        // one-character token.
        if (retTokens && start == currentPosition) {
            currentPosition++;
            return  Character.toString(str.charAt(start));
        }
        if (currentPosition < maxPosition) {
            // Step over the delimiter that ended the token, so the next call starts after it and
            // the substring excludes it.
            currentPosition++;
        } else {
            // There is no delimiter at the end; maxPosition+1 makes the substring end at
            // maxPosition, e.g. "ab" gives substring(0, 2).
            currentPosition = maxPosition +1;
        }
        return  str.substring(start, currentPosition - 1);
    }

    /**
     * Returns the next token from the current substring in backward direction.
     * @exception     NoSuchElementException
     *                if this tokenizer's string has been exhausted in backward direction.
     * @return     the next token from this string tokenizer.
     */
    protected String nextBackwardToken() {
        skipBackwardDelimiters();
        if (currentPosition <= maxPosition) {
            throw new NoSuchElementException();
        }
        int start = currentPosition;
        // scan token
        while (currentPosition > maxPosition && !isDelimiterAtIndex(currentPosition)) {
            currentPosition --;
        }
        // With consecutive delimiters kept, a delimiter here is an empty token and is consumed.
        if (!retTokens && start == currentPosition) {
            currentPosition --;
            return new String("");
        }
        // Step past the delimiter that ended the token; the +2 then lands on the token's first
        // character. For example, "a,b" from index 2 gives substring(2, 3) = "b", and "ab" from
        // index 1 gives substring(0, 2).
        currentPosition --;
        if (currentPosition > maxPosition) {
            return str.substring(currentPosition +2, start+1);
        } else {
            return str.substring(currentPosition +2, start+1);
        }

    }

    /**
     * Skips all delimiters in forward direction.
     * If the flag ignoreDoubleTokens was set false in the constructor nothing
     * will happen.
     */
    protected void skipForwardDelimiters() {
        // skip consecutive delimiters
        while (!retTokens && currentPosition < maxPosition && isDelimiterAtIndex(currentPosition)
                && ignoreDoubleTokens) currentPosition++;
    }

    /**
     * Skips all delimiters in backward direction.
     * If the flag ignoreDoubleTokens was set false in the constructor nothing
     * will happen.
     */
    protected void skipBackwardDelimiters() {
        // skip consecutive delimiters
        while (!retTokens && currentPosition > maxPosition && isDelimiterAtIndex(currentPosition)
                && ignoreDoubleTokens) currentPosition--;
    }

    /**
     * Returns true if theres are more tokens in forward direction.
     * @return  <code>true</code> if there are more tokens to be returned<br>
     * <code>false</code> otherwise.
     */
    protected boolean hasMoreForwardTokens() {
        // Skipping here moves currentPosition, so hasMoreTokens can consume delimiters; by default
        // "a,," with "," reports false after "a".
        skipForwardDelimiters(); // ignore all double tokens
        return (currentPosition < maxPosition);
    }

    /**
     * Returns true if theres are more tokens in backward direction.
     * @return  <code>true</code> if there are more tokens to be returned<br>
     * <code>false</code> otherwise.
     */
    protected boolean hasBackwardMoreTokens() {
        skipBackwardDelimiters(); // ignore all double tokens
        return (currentPosition > maxPosition);
    }

    /**
     * Checks if the character at the passed index is a delimiter.<br>
     * This method will allways return FALSE if the character at the passed index
     * is located within a string and the flag  ignoreQuotes is set to FALSE<br>
     * (means quotation of strings is enabled and this quoted string has not
     * been closed yet)<br>
     * @return TRUE if the character at the passed index is a delimiter,
     * FALSE if not.
     */
    protected boolean isDelimiterAtIndex(int index) {
        if (index < 0 || index >= str.length()) return false;
        // Always evaluated, even for non-delimiters, because it updates the open-quote state.
        // Checking the same quote character twice opens and then closes the range.
        boolean isQuote = isQuoteIdentiferAtIndex(index);
        boolean isDelim = delimiters.indexOf(str.charAt(index)) >= 0;
        return  (isQuote ? false : isDelim);
    }


    /**
     * Checks if the character at the passed index is a quote character or
     * lies within a quoted range.
     * Returns <code>false</code> if quotes are disabled, the index is out of
     * range or an exception occurs.<br>
     * A quote character that is not escaped opens a quoted range and stores
     * its position in lastQuoteIdx; the same quote character closes it again
     * by resetting lastQuote and lastQuoteIdx.<br>
     * WHEN PARSING FORWARD:
     * characters after an open quote are inside the quoted range.<br>
     * WHEN PARSING BACKWARD:
     * characters before the last quote index are inside the quoted range.
     */
    protected boolean isQuoteIdentiferAtIndex(int index) {
        if (ignoreQuotes || index < 0 || index >= str.length()) return  false;
        try {
            // check if character is an identifier
            boolean isQuote = QUOTES.indexOf(str.charAt(index)) >= 0;
            // escape identifier ?
            if (index >= 1 && str.charAt(index-1) == '\\') isQuote = false;
            if (isQuote) {
                // reset last quote ?
                if (lastQuote == str.charAt(index)) {
                    lastQuote = 0;
                    lastQuoteIdx = -1;
                } else {
                    // not reseted ==> new quote
                    lastQuote = str.charAt(index);
                    lastQuoteIdx = index;
                }
            } else {
                switch (parseDirection) {
                    case DIRECTION_BACKWARD:
                        // if in the range of the last quote
                        isQuote = (index < lastQuoteIdx);
                        break;
                    default: // DIRECTION_FORWARD
                        // if the next char withing the range of the last quote
                        isQuote = (index > lastQuoteIdx  && lastQuoteIdx >= 0);
                        break;
                }
            }
            return isQuote;
        } catch (Throwable t) {
            return false;
        }
    }
}
