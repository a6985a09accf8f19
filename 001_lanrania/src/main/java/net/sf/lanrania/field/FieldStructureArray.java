package net.sf.lanrania.field;

import java.util.Map;

/**
 * List of maps, each validated as a structure of the given fields.
 */
public class FieldStructureArray extends FieldArray
{
  public FieldStructureArray(final String name, final boolean optional, final Map<String, Field> fields)
  {
    super(name, "STRUCTURE_ARRAY", optional, new FieldStructure(name, false, fields), false);
  }
}
