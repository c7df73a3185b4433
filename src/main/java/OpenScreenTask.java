/**
 * When run, asks for confirmation of CONFIRM_TEXT with a new PromptAction.
 */
final class OpenScreenTask implements Action {
	public void run() {
		AppCanvas.showConfirm(Strings.CONFIRM_TEXT, new PromptAction());
	}
}
