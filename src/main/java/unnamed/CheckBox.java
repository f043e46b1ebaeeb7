/*
 * A TextLabel that toggles: activate, reached from the select key or a click, flips checked, which
 * picks the checked or unchecked cell of a shared check image and reports 1 or 0 to checkListener
 * with code 5.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class CheckBox extends TextLabel {
	public boolean checked = false;
	public PointerListener checkListener;
	public CheckBox(String text, boolean checked) {
		super((Image) null, text, 0);
		this.alignment = 1;
		if (ChatUiConfig.checkImage == null) {
			try {
				ChatUiConfig.checkImage = Image.createImage("/check.png");
			} catch (Throwable ex) {
			}
		}
		this.icon = ChatUiConfig.checkImage;
		// Storing the inverse first makes setChecked see a change, so iconClip is set for the
		// starting state.
		this.checked = !checked;
		this.setChecked(checked);
	}

	private void notifyListener(int value) {
		if (this.checkListener != null) {
			this.checkListener.onPointer(5, value);
		}
	}

	public final void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			// selects the checked or unchecked cell of the icon image
			this.iconClip = this.checked ? 0xD0D0D : 0xD0D;
			this.notifyListener(this.checked ? 1 : 0);
            this.notifyChanged();
		}
	}

	public final boolean activate() {
		this.setChecked(!this.checked);
		return true;
	}
}
