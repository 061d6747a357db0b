/*
 * Walks TrimmedString over PDF-style text as a cursor: each parse call returns a piece and moves
 * past it. parseUintAndAdvance skips leading blanks, while parseSubstringAndAdvance keeps them.
 * When nothing is left or no bracket matches, the result is -1 or null.
 */
package com.garleno.sharedlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** TrimmedString as the PDF reader walks an object with it. */
public class TrimmedStringTest {
    @Test
    public void walksAnObject() {
        TrimmedString s = new TrimmedString();
        s.reset("  12 0 obj << /Type /Page /Kids [3 0 R] >> endobj \n");
        assertEquals(12, s.parseUintAndAdvance());
        assertEquals(0, s.parseUintAndAdvance());
        // indexOf counts from the current position: after "12 0" what remains is " obj << ...", so
        // indexOf gives 1, plus 3 is 4, and the piece is " obj".
        assertEquals(" obj", s.parseSubstringAndAdvance(s.indexOf("obj") + 3));
        assertEquals("<< /Type /Page /Kids [3 0 R] >>", s.parseBracketedStringAndAdvance('<', '>'));
        // The trailing space and newline are not part of the remainder.
        assertEquals("endobj", s.getRemainingCharsAsSubstring());
        assertNull(s.parseBracketedStringAndAdvance('(', ')'));
    }

    @Test
    public void numbersRunningToTheEndAreConsumed() {
        TrimmedString s = new TrimmedString();
        s.reset("startxref 4711");
        s.parseSubstringAndAdvance(9);
        assertEquals(4711, s.parseUintAndAdvance());
        assertEquals(0, s.length());
        // With the string used up, the next number reads as -1.
        assertEquals(-1, s.parseUintAndAdvance());
    }

    @Test
    public void bracketsInsideQuotesAreIgnored() {
        TrimmedString s = new TrimmedString();
        s.reset("<< /T (a>b\\)) >> rest");
        // The '>' and the escaped ')' inside the parentheses do not count as closing brackets.
        assertEquals("<< /T (a>b\\)) >>", s.parseBracketedStringAndAdvance('<', '>', '(', ')', '\\'));
        assertEquals("rest", s.getRemainingCharsAsSubstring());
    }
}
