/*
 * Empty base type with no fields or methods of its own.
 */
package com.lorvatro.jn100.lemeng.database.bean;

public class BaseBean {
}
