/*
 * Three-valued marker for which selection boundary, if any, applies.
 */
package lorrevel.musictrans.views;

enum SelectionPart {
	NONE, START, END
}
