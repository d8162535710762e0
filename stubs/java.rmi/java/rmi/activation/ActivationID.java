// Stand-in for java.rmi.activation.ActivationID, which Java 17 removed: Jini's Jeri names it in
// its set-up. Compiled with --patch-module java.rmi and patched into the JVMs that run Jini.
package java.rmi.activation;

public class ActivationID implements java.io.Serializable {
}
