/*
 * Declares a checked exception type that carries no fields of its own.
 */
package lorrevel.musictrans.audio;

@SuppressWarnings("serial")
public class DecodeException extends Exception {  
}
