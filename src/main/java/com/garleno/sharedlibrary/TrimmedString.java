/*
 * A whitespace-trimmed view over a string that keeps offsets into the original rather than
 * building a trimmed copy. reset sets those offsets, and every later index is relative to the
 * first untrimmed character. The AndAdvance methods consume text by growing numLeadingWhitespace,
 * so repeated calls move a cursor through the string, and retrimLeadingWhitespace then skips any
 * whitespace after the consumed token. reset must be called with a non-null string before charAt
 * or any search or parse method, since those read str directly.
 */
package com.garleno.sharedlibrary;

public class TrimmedString {
    /**
     * Starts as the count of leading whitespace, but the AndAdvance methods also add consumed text
     * to it, so it acts as the cursor's start offset into str.
     */
    public int numLeadingWhitespace;
    public int numTrailingWhitespace;
    public String str;
    public TrimmedString() {
        numLeadingWhitespace = 0;
        numTrailingWhitespace = 0;
        str = null;
    }
    /**
     * Returns its argument unchanged and only recomputes the offsets; for example "  ab " gives
     * leading 2, trailing 1 and length 2.
     */
    public String reset(String string) {
        str = string;
        numLeadingWhitespace = 0;
        numTrailingWhitespace = 0;
        if (str == null) {
            return string;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
                numLeadingWhitespace++;
            } else {
                break;
            }
        }
        // For an all-whitespace string the trailing count stays 0, so "   " gives length 0 rather
        // than 3 - 3 - 3 = -3.
        if (numLeadingWhitespace == str.length()) {
            return string;
        }
        for (int i = str.length() - 1; i >= 0; i--) {
            char c = str.charAt(i);
            if (Character.isWhitespace(c)) {
                numTrailingWhitespace++;
            } else {
                break;
            }
        }
        return string;
    }
    public int length() {
        return (str == null ? 0 : str.length() - numLeadingWhitespace - numTrailingWhitespace);
    }
    public int untrimmedLength() {
        return (str == null ? 0 : str.length());
    }
    /**
     * Only the leading offset is applied, so a pos at or past length() reads trailing whitespace
     * or throws.
     */
    public char charAt(int pos) {
        return str.charAt(numLeadingWhitespace+pos);
    }
    /**
     * Naive scan that returns the trimmed index of the first full match; an empty pattern gives
     * -1, not 0. For "abcabd" and "abd", i=0 matches "ab" then breaks on 'c', and i=3 returns 3.
     */
    public int indexOf(String pattern) {
        if (pattern.length() > 0) {
            // The bound keeps each start far enough from the end for the whole pattern to fit.
            for (int i = 0; i <= length() - pattern.length(); i++) {
                if (charAt(i) == pattern.charAt(0)) {
                    int patternMatchCount = 0;
                    for (int j = i; j < length(); j++) {
                        if (charAt(j) == pattern.charAt(patternMatchCount)) {
                            patternMatchCount++;
                            if (patternMatchCount == pattern.length()) {
                                return i;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return -1;
    }
    /**
     * Same scan as indexOf(String), but start positions begin at startPos.
     */
    public int indexOf(String pattern, int startPos) {
        if (pattern.length() > 0) {
            for (int i = startPos; i <= length() - pattern.length(); i++) {
                if (charAt(i) == pattern.charAt(0)) {
                    int patternMatchCount = 0;
                    for (int j = i; j < length(); j++) {
                        if (charAt(j) == pattern.charAt(patternMatchCount)) {
                            patternMatchCount++;
                            if (patternMatchCount == pattern.length()) {
                                return i;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return -1;
    }
    /**
     * Only start positions below maxSearchLength are tried, though a match found there may run
     * past that limit.
     */
    public int indexOfMaxSearchLength(String pattern, int maxSearchLength) {
        if (pattern.length() > 0) {
            for (int i = 0; i <= length() - pattern.length()  &&  i < maxSearchLength; i++) {
                if (charAt(i) == pattern.charAt(0)) {
                    int patternMatchCount = 0;
                    for (int j = i; j < length(); j++) {
                        if (charAt(j) == pattern.charAt(patternMatchCount)) {
                            patternMatchCount++;
                            if (patternMatchCount == pattern.length()) {
                                return i;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return -1;
    }
    /**
     * Walks both strings backwards; an empty pattern gives true, and a pattern longer than the
     * trimmed text gives false.
     */
    public boolean endsWith(String pattern) {
        int strPos = length()-1;
        int patternPos = pattern.length()-1;
        while (strPos >= 0  &&  patternPos >= 0) {
            if (charAt(strPos) == pattern.charAt(patternPos)) {
                strPos -= 1;
                patternPos -= 1;
            } else {
                break;
            }
        }
        return patternPos < 0;
    }
    /**
     * Positions are shifted by the leading offset only, so endPos past length() can take in
     * trailing whitespace.
     */
    public String substring(int startPos, int endPos) { // endPos index is not included
        String subStr = null;
        try {
            // Any exception, such as a bad range or a null str, is caught and leaves the result
            // null.
            subStr = str.substring(numLeadingWhitespace + startPos, numLeadingWhitespace + endPos);
        } catch (Exception e) {
            // do nothing
        }
        return subStr;
    }
    /**
     * Skips whitespace from startPos, then reads digits until the first non-digit; for "  42x"
     * from 0 it returns 42. No int range check is made on the accumulated value.
     */
    public int parseUint(int startPos) {
        boolean foundDigit = false;
        int result = -1;
        boolean parsingSpacesBeforeNumberStart = true;
        for (int i = startPos; i < length(); i++) {
            char c = charAt(i);
            if (parsingSpacesBeforeNumberStart  &&  Character.isWhitespace(c)) {
                continue;
            } else {
                parsingSpacesBeforeNumberStart = false;
            }
            if (c >= '0'  &&  c <= '9') {
                foundDigit = true;
                if (result < 0) {
                    result = 0;
                }
                result *= 10;
                result += c-'0';
            } else {
                break;
            }
        }
        if (!foundDigit) { // we didn't even see a single digit, so return -1
            return -1;
        }
        return result;
    }
    /**
     * Returns the first balanced group with its brackets, or null if a right bracket comes first
     * or the group never closes. Characters outside the brackets are passed over, so "x(a(b)c)d"
     * gives "(a(b)c)".
     */
    public String parseBracketedString(int startPos, char leftBracket, char rightBracket) {
        int substringStart = -1;
        int parenthesesLevel = 0;
        boolean parsingSpacesBeforeBracket = true;
        for (int i = startPos; i < length(); i++) {
            char c = charAt(i);
            if (parsingSpacesBeforeBracket  &&  Character.isWhitespace(c)) {
                continue;
            } else {
                parsingSpacesBeforeBracket = false;
            }
            if (c == leftBracket) {
                if (substringStart < 0) {
                    substringStart = i;
                }
                parenthesesLevel += 1;
            } else if (c == rightBracket) {
                parenthesesLevel -= 1;
                if (parenthesesLevel == 0) {
                    return substring(substringStart, i+1);
                } else if (parenthesesLevel < 0) {
                    break;
                }
            }
        }
        return null;
    }
    /**
     * Stops at the trailing boundary, so the leading offset never passes into the trailing
     * whitespace and length() stays non-negative.
     */
    private void retrimLeadingWhitespace() {
        while (numLeadingWhitespace < str.length() - numTrailingWhitespace) {
            char c = str.charAt(numLeadingWhitespace);
            if (Character.isWhitespace(c)) {
                numLeadingWhitespace++;
            } else {
                break;
            }
        }
    }
    /**
     * Like parseUint from 0, but also consumes the whitespace and digits it read and returns -1 if
     * no digit came first. For " 12,3" it stops at ',' with i=3, adds 3 to the offset and returns
     * 12, leaving ',' as charAt(0).
     */
    public int parseUintAndAdvance() {
        int result = -1;
        boolean parsingSpacesBeforeNumberStart = true;
        for (int i = 0; i < length(); i++) {
            char c = charAt(i);
            if (parsingSpacesBeforeNumberStart  &&  Character.isWhitespace(c)) {
                continue;
            } else {
                parsingSpacesBeforeNumberStart = false;
            }
            if (c >= '0'  &&  c <= '9') {
                if (result < 0) {
                    result = 0;
                }
                result *= 10;
                result += c-'0';
            } else { // found character that is not a digit
                // No retrim on this path, so whitespace after the number stays unconsumed. With no
                // digits, only the leading spaces are consumed.
                numLeadingWhitespace += i;
                return result;
            }
        }
        // The digits ran to the end, so all of them are consumed too.
        if (result >= 0) { numLeadingWhitespace += length(); }
        // On an all-whitespace remainder nothing was consumed, and this retrim skips it all.
        retrimLeadingWhitespace();
        return result;
    }
    /**
     * Like parseBracketedString from 0, but on success it also consumes the group and the
     * whitespace after it. On failure nothing is consumed and null is returned.
     */
    public String parseBracketedStringAndAdvance(char leftBracket, char rightBracket) {
        String bracketedString = null;
        int substringStart = -1;
        int parenthesesLevel = 0;
        boolean parsingSpacesBeforeBracket = true;
        for (int i = 0; i < length(); i++) {
            char c = charAt(i);
            if (parsingSpacesBeforeBracket  &&  Character.isWhitespace(c)) {
                continue;
            } else {
                parsingSpacesBeforeBracket = false;
            }
            if (c == leftBracket) {
                if (substringStart < 0) {
                    substringStart = i;
                }
                parenthesesLevel += 1;
            } else if (c == rightBracket) {
                parenthesesLevel -= 1;
                if (parenthesesLevel == 0) {
                    bracketedString = substring(substringStart, i+1);
                    numLeadingWhitespace += i+1;
                    retrimLeadingWhitespace();
                    return bracketedString;
                } else if (parenthesesLevel < 0) {
                    break;
                }
            }
        }
        return bracketedString;
    }
    /**
     * The offset grows by the full count even when the substring call fails and returns null.
     */
    public String parseSubstringAndAdvance(int numCharsToAdvanceBy) {
        String substring = substring(0, numCharsToAdvanceBy);
        numLeadingWhitespace += numCharsToAdvanceBy;
        return substring;
    }
    public String getRemainingCharsAsSubstring() {
        String substring = substring(0, length());
        return substring;
    }
    /**
     * Quote-aware bracket parse: between quoteLeftBracket and an unescaped quoteRightBracket,
     * bracket characters are not counted. A quoteRightBracket directly after quoteEscapeChar
     * leaves quoting on.
     */
    public String parseBracketedStringAndAdvance(char leftBracket, char rightBracket, char quoteLeftBracket, char quoteRightBracket, char quoteEscapeChar) {
        String bracketedString = null;
        int substringStart = -1;
        int parenthesesLevel = 0;
        boolean parsingSpacesBeforeLeadingBracket = true;
        boolean quoting = false;
        // A space cannot match quoteEscapeChar unless a space is passed as that argument, so the
        // first quote character is not treated as escaped.
        char lastC = ' ';
        for (int i = 0; i < length(); i++) {
            char c = this.charAt(i);
            if (parsingSpacesBeforeLeadingBracket  &&  Character.isWhitespace(c)) {
                continue;
            } else {
                parsingSpacesBeforeLeadingBracket = false;
            }
            if (!quoting) {
                if (c == leftBracket) {
                    if (substringStart < 0) {
                        substringStart = i;
                    }
                    parenthesesLevel += 1;
                } else if (c == rightBracket) {
                    parenthesesLevel -= 1;
                    if (parenthesesLevel == 0) {
                        bracketedString = this.substring(substringStart, i+1);
                        numLeadingWhitespace += i+1;
                        retrimLeadingWhitespace();
                        return bracketedString;
                    } else if (parenthesesLevel < 0) {
                        break;
                    }
                } else if (c == quoteLeftBracket) {
                    quoting = true;
                }
            } else {
                if (c == quoteRightBracket) {
                    if (lastC != quoteEscapeChar) {
                        quoting = false;
                    }
                } else if (c == quoteEscapeChar  &&  lastC == quoteEscapeChar) {
                    // A doubled escape is an escaped escape, so lastC is set to quoteLeftBracket
                    // instead of the escape char. With escape '\\' and quote '"', the text \\"
                    // then ends the quote, because the '"' no longer follows an escape.
                    c = quoteLeftBracket; // assign a char we do not care about
                }
            }
            lastC = c;
        }
        return bracketedString;
    }
}
