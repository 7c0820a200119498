/*
 * Chooses whether readCache accepts only an unexpired cache or any saved one.
 */
package lorrevel.musictrans.licensing;

enum CacheMode {
	LAST_SAVED, STILL_VALID
}
