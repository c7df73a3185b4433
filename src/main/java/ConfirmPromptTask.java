/**
 * When run, shows a confirmation message with a prompt action.
 */
final class ConfirmPromptTask implements Action {
	public void run() {
		AppCanvas.showConfirm(Strings.CONFIRM_TEXT, new PromptAction());
	}
}
