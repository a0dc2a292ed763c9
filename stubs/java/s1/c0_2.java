// Stand-in for an obfuscated outside type (s1.c0_2), HttpCodec's response, with its nested
// builder a_2; used as types only.
package s1;

public class c0_2 {
    public static class a_2 {
    }
}
