/**
 * When run, shows a confirmation message with a prompt action.
 */
final class OpenScreenTask implements Action {
	public void run() {
		AppCanvas.showMessage(Texts.confirmText, new PromptAction());
	}
}
