/*
 * Callback told about an environment item just before it is popped.
 */
package oblaVex.swingShell.swingShellEnvironment;

public interface SwingShellEnvironmentInterface {
	public void environmentItemWillDelete(SwingShellEnvironmentItem pEnvItem);
}
