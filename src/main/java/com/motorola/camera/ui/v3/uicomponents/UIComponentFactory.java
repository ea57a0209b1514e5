/*
 * Builds the UI components for a screen from an array of component types. getComponents walks the
 * types in order and asks createComponent for each one. createComponent binds each component to a
 * view it finds under parent by a fixed resource id, and getComponents drops any null result. Two
 * types are created only under a runtime condition, and types with no case produce nothing.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.ui.ProSettingWheelUI;
import com.motorola.camera.ui.v3.uicomponents.panorama.PanoProgressUIComponent;
import com.motorola.camera.ui.v3.uicomponents.panorama.PanoSavingUIComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UIComponentFactory {
	/**
	 * The result keeps the input order. Types that yield no component are skipped, so the list can
	 * be shorter than the array, and an empty array gives an empty list.
	 */
	public static Collection<UIComponent> getComponents(AbstractComponent.Type[] uiComponentTypes, View parent, EventListener eventHandler) {
        List<UIComponent> collection = new ArrayList<UIComponent>();
        for (AbstractComponent.Type uiComponentType : uiComponentTypes) {
            UIComponent component = createComponent(uiComponentType, parent, eventHandler);
            if (component != null) {
                collection.add(component);
            }
        }
        return collection;
	}
	
	/**
	 * Each handled type is paired with one view id looked up under parent. The method returns null
	 * for a type with no case or for a conditional type whose condition fails.
	 */
	private static UIComponent createComponent(AbstractComponent.Type uiComponentType, View parent, EventListener eventHandler) {
       AbstractComponent component = null;
        switch (uiComponentType) {
            case CAMERA_VIEW:
            	component = new GlCameraPreviewComponent(parent.findViewById(R.id.preview_surface), eventHandler);
            	break;
            case CAMERA_SWITCH:
                component = new CameraSwitch(parent.findViewById(R.id.btn_ff_switch), eventHandler);
            	break;
            case MODE_SWITCH:
                component = new ModeSwitch(parent.findViewById(R.id.btn_mode_switch), eventHandler);
                break;
            case SETTING_PRO_WHEEL:
            	component = new ProSettingWheelUI(parent.findViewById(R.id.setting_pro_wheel_stub), eventHandler);
                break;            
            case SHUTTER_BUTTON:
                component = new ShutterButton2D(parent.findViewById(R.id.btn_shutter), eventHandler);
                break;
            case PICTURE_REVIEW:
                // Picture review is created only when the capture intent setting reports service
                // mode.
                if (CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode()) {
                    component = new PictureReview(parent.findViewById(R.id.picture_review_stub), eventHandler);
                }
                break;
            case DIALOG_POPUP:
                component = new DialogPopup(parent.findViewById(R.id.main), eventHandler);
                break;
            case MEDIA_CONTROL:
            	// The media control and inactivity components are constructed with a null view.
            	component = new MediaControlComponent(null, eventHandler);
            	break;
            case INACTIVITY:
                component = new InactivityComponent(null, eventHandler);
                break;    
            case PANO_CAPTURE:
                component = new PanoProgressUIComponent(parent.findViewById(R.id.panorama_controls_stub), eventHandler);
                break;
            case PANO_SAVING:
                component = new PanoSavingUIComponent(parent.findViewById(R.id.panorama_saving_layout_stub), eventHandler);
                break;
            case TOAST:
                component = new ToastUIComponent(parent.findViewById(R.id.toast), eventHandler);
                break;
            case DEBUG_UI:
                // The debug UI exists only while the developer menu is enabled.
                if (DeveloperMenu.isMenuEnabled()) {
                    component = new DebugUi(parent.findViewById(R.id.developer_menu_stub), eventHandler);
                }
                break;
            default:
                break;
        }
        return component;
    }
}
