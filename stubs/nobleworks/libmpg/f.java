// Stand-in for the tag selector of the outside MP3 decoder library (nobleworks.libmpg), which
// cannot be had: names the ID3 text MP3Decoder.a(f) returns.
package nobleworks.libmpg;

public enum f {
	Title, Album, Artist
}
