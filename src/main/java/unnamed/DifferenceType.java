/*
 * Maps the numeric codes 0 to 2 to difference kinds. fromValue resolves a short through one
 * lookup, built once for the class and declared to throw UnknownParamException.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

public enum DifferenceType implements CodedValue<Short> {
   
   REAL(0),
   FIRST_DIFFERENCE(1),
   SECOND_DIFFERENCE(2);
   
   private static final EnumLookup<Short, DifferenceType> lookup = EnumLookup.of(DifferenceType.class);

   private short value;

   private DifferenceType(int i) {
      this.value = (short) i;
   }

   public final Short getValue() {
      return this.value;
   }

   public static DifferenceType fromValue(short value) throws UnknownParamException {
      return lookup.get(value);
   }
}
