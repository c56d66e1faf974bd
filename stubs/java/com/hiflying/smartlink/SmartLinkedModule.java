// Stand-in for Hiflying's smartlink library (not served): the module a link reports.
package com.hiflying.smartlink;

public class SmartLinkedModule {
}
