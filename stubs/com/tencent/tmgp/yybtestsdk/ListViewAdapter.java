// Stand-in for the YSDK demo glue: the demo's function list adapter (a field type only).
package com.tencent.tmgp.yybtestsdk;

public class ListViewAdapter {
}
