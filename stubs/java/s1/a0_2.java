// Stand-in for an obfuscated outside type (s1.a0_2), HttpCodec's request in the code; used as a type only.
package s1;

public class a0_2 {
}
