/*
 * Binds WidgetProvider to the widget_4x2 layout, with layout name "layout1" and default size
 * "4x2".
 */
package hu.mivebex.f1countdown;

public class WidgetProvider4x2 extends WidgetProvider {

	@Override
	public String getLayoutName() {
		return "layout1";
	}

	@Override
	public String getDefaultSize() {
		return "4x2";
	}

	@Override
	protected int ourLayout() {
		return R.layout.widget_4x2;
	}
}
