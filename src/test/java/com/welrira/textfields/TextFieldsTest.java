/*
 * Tests the date, whole-number and amount text fields against the texts screens show and the SQL
 * date literals they give. Each test sets a value as text, as a Date or Calendar, or as a number,
 * then checks the text shown, the value read back or the literal built. Text that cannot be read
 * must throw and leave the field's previous value in place.
 */
package com.welrira.textfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The parsing and formatting rules that screens, searches, reminders and saves rest on.
 */
public class TextFieldsTest
{
   /**
    * Builds a date field from a display code, a delimiter and a database format code. The codes
    * are narrowed to byte because setDisplayFormat takes bytes.
    */
   private static LightDateField dateField(int dateFormat, char delimiter, int dbFormat)
   {
      LightDateField field = new LightDateField();
      field.setDisplayFormat((byte)dateFormat, delimiter, (byte)dbFormat);
      return field;
   }

   @Test
   public void dateDisplayCodesShowAndReadBack() throws Exception
   {
      // Expected texts for 31 January 2020, indexed by display codes 0 to 4 and shown with '/' as
      // the delimiter.
      String[] expected = {"31/01/2020", "01/31/2020", "2020/01/31", "31/Jan/2020", "Jan/31/2020"};
      for (int code = 0; code < expected.length; code++)
      {
         LightDateField field = dateField(code, '/', 5);
         // Display code 1 shows the month first, so it also reads typed text month first (input
         // format 1). The other codes read it day first (input format 0).
         field.setDateInputFormat((byte)(code == 1 ? 1 : 0));
         // The 15:30 time is given, but none of the expected texts shows it.
         field.setDate(new GregorianCalendar(2020, Calendar.JANUARY, 31, 15, 30));
         assertEquals(expected[code], field.getText());
         LightDateField typed = dateField(code, '/', 5);
         typed.setDateInputFormat((byte)(code == 1 ? 1 : 0));
         // Round trip: the shown text, typed back into a fresh field, gives the same text.
         typed.setDate(field.getText());
         assertEquals(expected[code], typed.getText());
      }
      // Code 99 is none of 0 to 4, and it shows like code 3 with the '-' delimiter.
      LightDateField unknown = dateField(99, '-', 5);
      unknown.setDate(java.sql.Date.valueOf("2020-01-31"));
      assertEquals("31-Jan-2020", unknown.getText());
   }

   @Test
   public void typedDatesFollowTheInputOrderAndRejectBadText() throws Exception
   {
      LightDateField field = dateField(2, '-', 5);
      // The default input order is day first, so " 03/04/2020 " is 3 April. The spaces are
      // trimmed, and '/' is accepted although the field shows '-'.
      field.setDate(" 03/04/2020 ");
      assertEquals("2020-04-03", field.getText());
      field.setDateInputFormat((byte)1);
      // Month first now: 4 March, with the two-digit year 20 read as 2020.
      field.setDate("03-04-20");
      assertEquals("2020-03-04", field.getText());
      // A month name with spaces between the parts is also read.
      field.setDate("4 Mar 2021");
      assertEquals("2021-03-04", field.getText());
      // Cases: an impossible day, month 13 in either order, no digits, only two parts, and empty
      // text. Each must throw.
      for (String bad : new String[] {"31-02-2020", "13/13/2020", "abc", "1-2", ""})
      {
         try
         {
            field.setDate(bad);
            fail("accepted " + bad);
         }
         catch (Exception e)
         {
            // A rejected text leaves the last good date (4 March 2021) and gives a non-empty
            // message.
            assertEquals("2021-03-04", field.getText());
            assertFalse(e.getMessage().isEmpty());
         }
      }
   }

   @Test
   public void dbLiteralsByDatabaseFormat() throws Exception
   {
      // A null date clears the field. Both database literals become null and the text becomes
      // empty.
      LightDateField empty = dateField(3, '-', 5);
      empty.setDate((java.util.Date)null);
      assertNull(empty.getDBDate());
      assertNull(empty.getDBQueryDate());
      assertEquals("", empty.getText());

      // Database format codes 5, 6, 3, 4 and 0 all give the quoted year-month-day literal.
      for (int code : new int[] {5, 6, 3, 4, 0})
      {
         LightDateField field = dateField(3, '-', code);
         field.setDate(java.sql.Date.valueOf("2020-01-31"));
         assertEquals("'2020-01-31'", field.getDBDate());
      }
      // Code 1 gives a month/day/year literal inside '#' signs, read here from day-first input.
      LightDateField access = dateField(3, '-', 1);
      access.setDate("31-01-2020");
      assertEquals("#01/31/2020#", access.getDBQueryDate());

      // Reminders shifts the held Calendar and then queries with it.
      LightDateField reminder = dateField(3, '-', 5);
      reminder.setDate(java.sql.Date.valueOf("2020-01-31"));
      // getDate hands out the held Calendar itself, so add() on it moves the date the query uses.
      Calendar kept = reminder.getDate();
      reminder.getDate().add(Calendar.YEAR, -2);
      assertEquals("'2018-01-31'", reminder.getDBQueryDate());
      // setDate puts in a new Calendar rather than writing into the old one, so kept still says
      // 2018.
      reminder.setDate(java.sql.Date.valueOf("2021-05-06"));
      assertEquals(2018, kept.get(Calendar.YEAR));
   }

   @Test
   public void numbersAndAmountsRejectBadText() throws Exception
   {
      LightNumberField number = new LightNumberField();
      // Spaces around the digits are trimmed.
      number.setNumber(" 12 ");
      // Whole numbers only: "1.5" and empty text are both rejected, and 12 stays.
      for (String bad : new String[] {"abc", "1.5", ""})
      {
         try
         {
            number.setNumber(bad);
            fail("accepted " + bad);
         }
         catch (Exception e)
         {
            assertEquals(12, number.getNumber());
         }
      }

      NumberField field = new NumberField(5);
      field.setNumber(7);
      // Unlike the light field above, this field takes empty text as 0.
      field.setNumber("");
      assertEquals(0, field.getNumber());
      try
      {
         field.setNumber("x");
         fail("accepted x");
      }
      catch (Exception e)
      {
      }

      LightAmountField amount = new LightAmountField();
      // The grouping comma is dropped and the trailing zero goes: "1234.5".
      amount.setAmount("1,234.50");
      assertEquals("1234.5", amount.getText());
      // The shown text reads back as the same amount.
      amount.setAmount(amount.getText());
      assertEquals(1234.5f, amount.getAmount(), 0f);
      amount.setAmount(0.001f);
      assertEquals("0.001", amount.getText());
      try
      {
         // A second decimal point is rejected, and the text stays "0.001".
         amount.setAmount("1.2.3");
         fail("accepted 1.2.3");
      }
      catch (Exception e)
      {
         assertEquals("0.001", amount.getText());
      }
   }
}
