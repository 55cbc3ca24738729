// Stand-in for the platform class kd.bos.form.container.Container: a panel holding controls.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
}
