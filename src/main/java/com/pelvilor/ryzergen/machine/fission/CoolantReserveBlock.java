/*
 * Adds nothing to StationPartBlock and only gives the coolant reserve its own block class.
 */
package com.pelvilor.ryzergen.machine.fission;

/** A block of the station's coolant reserve, {@link #FORMED} while its ring and every ring inside it stand. */
public class CoolantReserveBlock extends StationPartBlock {
    public CoolantReserveBlock(Properties properties) {
        super(properties);
    }
}
