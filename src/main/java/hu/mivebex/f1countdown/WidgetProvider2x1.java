/*
 * Binds WidgetProvider to the widget_2x1 layout resource, reporting layout name "layout1" and
 * default size "2x1".
 */
package hu.mivebex.f1countdown;

/**
 * 
 * 2x1 widget layout.
 *
 */
public class WidgetProvider2x1 extends WidgetProvider {

	@Override
	public String getLayoutName() {
		return "layout1";
	}
	
	@Override
	public String getDefaultSize() {
		return "2x1";
	}

	@Override
	protected int ourLayout() {
		return R.layout.widget_2x1;
	}
}
