/*
 * Declares a type with no fields or methods, so instances carry no data.
 */
package com.cymevio.sbpc.dataclass;

public class DriverOrderItem {

}
