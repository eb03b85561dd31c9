/*
 * Draws the member compartment of a UML class box: fields, a separator line, then constructors and
 * methods, each as a UML signature string built from JDT AST nodes taken from the class's
 * ASTEditor collector. One shared routine, processClassTargetForeground, walks the members and
 * advances a y cursor by one text height per row. It runs in three modes: drawing (render true),
 * measuring the height (render false), and hit-testing a point (search true, with a
 * MemberContainer that receives the id of the row under the point). Because all modes share one
 * layout, the measured height and hit rows match what is drawn. Static members use an underlined
 * font, and the member selected in MemberSelection gets a translucent background.
 */
package tch.cls;

import bluej.Config;
import bluej.pkgmgr.target.role.ClassRole;
import bluej.prefmgr.PrefMgr;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.lang.reflect.Executable;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

import tch.editor.ASTEditor;
import tch.parser.symtab.ASTInfoCollector;

public class MemberClassTargetExtPainter implements MemberClassTargetPainter.UMLPainter

{


	final static Color textcolor = Color.BLACK;
	final static Color borderColor = Color.BLACK;
	/**
	 * Fill colour of the bar drawn by processEnlargeInstruction when the members do not fit.
	 */
	final static Color stripeColor = new Color(158, 139, 116);
	final static Font standardFont = PrefMgr.getStandardFont();

	/** Font used to show static elements */
	static Font underlineFont;
	static {
        // Adds the underline attribute to the standard font's attributes and derives a font from
        // them, so static members keep the same family and size but appear underlined.
        Map attributes = standardFont.getAttributes();
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        underlineFont = standardFont.deriveFont(attributes);
    }

	/**
	 * Row height is the configured font size plus 4 pixels, so size 12 gives 16-pixel rows; a
	 * non-numeric property makes parseInt throw while the class loads.
	 */
	final static int TEXT_HEIGHT = Integer.parseInt(Config.getPropString("bluej.target.fontsize")) + 4;
	/**
	 * Integer division: with 16-pixel rows the gap is 8 pixels.
	 */
	final static int FIELDS_MEMBER_GAP = TEXT_HEIGHT / 2;
	private final static int TEXT_BORDER = 4;
	private final static int MEMBER_CONTAINER_BOTTOM_BREAK=4;



	/**
	 * Carries the query point into a layout pass and receives the id of the row that contains it,
	 * or stays null.
	 */
	class MemberContainer {
		Point targetingPoint;
		String overlappedID;
		/**
		 * The row whose baseline is _y covers [_y - TEXT_HEIGHT, _y), because Rectangle.contains
		 * includes the top edge and excludes the bottom one; with 16-pixel rows and baseline 48,
		 * points with y 32 to 47 match and 48 belongs to the next row. Only y is compared.
		 */
		protected boolean isOverlap(int _y) {
			// 所选点是否在成员矩形的范围内
			return new Rectangle(0, _y-TEXT_HEIGHT, 1, TEXT_HEIGHT).contains(new Point(0, targetingPoint.y));
		}
	}


    /**
     * Runs the layout without drawing, so the null graphics is never touched; the point must be
     * relative to the compartment top, where y starts at 0. Rows do not overlap, so at most one id
     * is recorded.
     */
    public String calculateOverlapMember(MemberClassTarget classTarget, int width, int height, Point eventCoordinate)
    {
        assert(eventCoordinate != null);

        MemberContainer container = new MemberContainer();
        container.targetingPoint = eventCoordinate;
        container.overlappedID = null;
        boolean render = false;
        Graphics2D  graphics = null;

        processClassTargetForeground(render, classTarget,graphics,width, height,true, container);
        return container.overlappedID;
    }

	/**
	 * Offset of the compartment below the header: 2, plus TEXT_HEIGHT - 2 when there is a
	 * stereotype label, plus one row for the name, plus 1. With 16-pixel rows this gives 33 with a
	 * stereotype and 19 without.
	 */
	public static int calculateClassTargetExtensionY(ClassRole classRole) {
		int currentTextPosY = 2;
		if (classRole.getStereotypeLabel() != null) {
			currentTextPosY += TEXT_HEIGHT - 2;
		}
		currentTextPosY += TEXT_HEIGHT;
		return currentTextPosY+1;
	}

	/**
	 * Measures the compartment by running the layout without drawing; the result is capped near
	 * the given height when the members overflow it.
	 */
	public static int calculateClassTargetHeight(MemberClassTarget classTarget, int width, int height) {
		return processClassTargetForeground(false, classTarget, null, width, height, false, null);
	}

	/**
	 * Nothing is painted in the background pass; all drawing happens in drawUMLForeground.
	 */
	@Override
	public void drawUMLBackground(MemberClassTarget classTarget, Graphics2D graphics, int width, int height) {

	}

	@Override
	public void drawUMLForeground(MemberClassTarget classTarget, Graphics2D graphics, int width, int height) {
       processClassTargetForeground(true, classTarget, graphics, width, height, false, null);
	}


	/**
	 * Returns the final y, the height the compartment uses. The editor must be an ASTEditor or the
	 * cast throws.
	 */
	@SuppressWarnings("unchecked")
	protected static int processClassTargetForeground(boolean render, MemberClassTarget classTarget, Graphics2D graphics, int width, int height, boolean search, MemberContainer searchContainer) {
		int x = TEXT_BORDER;
		int y = 0;
		// The selected id is read once, and every row's id is compared with it while drawing.
		String selectedMember = MemberSelection.getSelectedMember(classTarget);

		ASTEditor astEd = (ASTEditor) classTarget.getEditor();
		ArrayList<FieldDeclaration> fieldList = new ArrayList<FieldDeclaration>();
		for (ASTInfoCollector.FieldInfo f : astEd.collector().fields()){
			fieldList.add(f.node);
		}


		// Constructors are separated from other methods so they are listed first, right after the
		// separator line.
		ArrayList<MethodDeclaration> methodList = new ArrayList<MethodDeclaration>(); ArrayList<MethodDeclaration> constructorList = new ArrayList<MethodDeclaration>();
		for (MethodDeclaration m : astEd.collector().methods()){
			if (m.isConstructor()){
				constructorList.add(m);
			}else{
				methodList.add(m);
			}
		}
		// The lists are reversed before they are copied to arrays. The loops below walk each array
		// from the end, so fields, constructors and methods are drawn in collector order.
		Collections.reverse(fieldList);
		Collections.reverse(constructorList);
		Collections.reverse(methodList);
		FieldDeclaration[] fields = fieldList.toArray(new FieldDeclaration[0]);
		MethodDeclaration[] constructors = constructorList.toArray(new MethodDeclaration[0]);
		MethodDeclaration[] methods = methodList.toArray(new MethodDeclaration[0]);

		// y starts at 0 and each row adds TEXT_HEIGHT before drawing, so y always holds the
		// current row's baseline.
		y = processClassTargetFields(render, graphics, x, y, width, fields,search, searchContainer, selectedMember);

        //  gap between fields and methods
        y = processClassTargetFieldsMembersGap(render,graphics,width,y);

		y = processClassTargetMethods(render, graphics, x, y, width, constructors,methods, search , searchContainer, selectedMember);

        // add some more empty space at the bottom
        y=processMemberContainerBottomBreak(render,y);

		// When the rows exceed height, this caps y and covers the bottom with a bar.
		y = processEnlargeInstruction(render, graphics, width, height, y);
		return y;
	}

	/**
	 * Example with height 100, 16-pixel rows and content ending at 130: y becomes 84, a stripe is
	 * filled from 84 down with a border line on its top, and 85 is returned. Rows below that point
	 * were already drawn and are painted over.
	 */
	private static int processEnlargeInstruction(boolean render, Graphics2D graphics, int width, int height, int y) {
		if (y > height) {
			y = height - TEXT_HEIGHT;
			if (render) {
				graphics.setColor(stripeColor);
				graphics.fillRect(0, y, width, height);
				graphics.setColor(borderColor);
				graphics.drawLine(0, y, width, y);
			}
			++y;
		}
		return y;
	}

	private static int processMemberContainerBottomBreak(boolean render,int y) {
		y+=MEMBER_CONTAINER_BOTTOM_BREAK;
		return y;
	}

    private static int processClassTargetMethods(boolean render,Graphics2D graphics, int x, int y,int width, MethodDeclaration[] constructors, MethodDeclaration[] methods, boolean search, MemberContainer searchContainer, String selectedMember)
    {
        // Constructors and methods go through the same steps; both use genMethodId for hit-testing
        // and selection.
        for (int i = constructors.length - 1; i >= 0; i--) {

            MethodDeclaration constructor = constructors[i];

			// The advance comes before drawing because drawString places text on its baseline.
			y += TEXT_HEIGHT;

			String signature = toUmlString(constructor, "");

			if (render) {
				// draw the background if this constructor is selected
				processClassTargetMemberSelected(graphics, x, y, width, constructor, selectedMember);

				// Static constructors and methods get the underlined font; the font is set on each
				// row, so no font carries over from the previous row.
				if (Modifier.isStatic(constructor.getModifiers())) {
					graphics.setFont(underlineFont);
				}
				else {
					graphics.setFont(standardFont);
				}
				graphics.setColor(textcolor);
				graphics.drawString(signature, x, y);
			}

			if(search && searchContainer.isOverlap(y))
			{
				searchContainer.overlappedID = MemberSelection.genMethodId(constructor);
			}
		}

		for (int i = methods.length -1; i >= 0; i--) {

            MethodDeclaration method = methods[i];

			y += TEXT_HEIGHT;

			String signature = toUmlString(method, "");

			if (render) {
				// draw the background if this method is selected
				processClassTargetMemberSelected(graphics, x, y, width, method, selectedMember);

				if (Modifier.isStatic(method.getModifiers())) {
					graphics.setFont(underlineFont);
				}
				else {
					graphics.setFont(standardFont);
				}
				graphics.setColor(textcolor);
				graphics.drawString(signature, x, y);
            }

			if(search && searchContainer.isOverlap(y))
			{
				searchContainer.overlappedID = MemberSelection.genMethodId(method);
			}

		}
		return y;
	}

	protected static String toUmlString(FieldDeclaration f, String signature) {
		// The JDT modifier bits for public, private, protected and static have the same values as
		// java.lang.reflect.Modifier, which lets the reflection helpers test them. Package-private
		// members get no prefix.
		int m = f.getModifiers();
		if (Modifier.isPublic(m)) {
			signature += "+";
		} else if (Modifier.isPrivate(m)) {
			signature += "-";
		} else if (Modifier.isProtected(m)) {
			signature += "#";
		}
		// Only the first fragment is shown, so "int a, b;" appears as a single row for a. Extra
		// dimensions on the name are appended after the type: "private String names[]" becomes
		// "-names : String[]".
		VariableDeclarationFragment frag = (VariableDeclarationFragment)f.fragments().get(0);
		signature += frag.getName().getIdentifier() + " ";
		signature += ": " + f.getType().toString();
		String d = "";
		for (Object x : frag.extraDimensions()){
			d += "[]";
		}
		signature += d;
		return signature;
	}
	/**
	 * Reflection-based variant: it uses simple type names, shows no return type, and takes
	 * parameter names as reflection reports them, which are synthesized names such as arg0 when
	 * the class file keeps none.
	 */
	protected String toUmlString(Executable method, String signature) {
		int m = method.getModifiers();
		if (Modifier.isPublic(m)) {
			signature += "+";
		} else if (Modifier.isPrivate(m)) {
			signature += "-";
		} else if (Modifier.isProtected(m)) {
			signature += "#";
		}
		signature += method.getName();
		signature += "(";
		Parameter[] pars = method.getParameters();
		for (int pi = 0; pi< pars.length; pi++){
			Parameter par = pars[pi];
			if (pi>0){
				signature += ", ";
			}
			String parSig = String.format("%s: %s", par.getName(), par.getType().getSimpleName());
			signature += parSig;
		}
		signature += ") ";
		return signature;
	}
	/**
	 * Example: "public int add(int a, int b[])" becomes "+add(a: int, b: int[]) : int". JDT gives
	 * a null return type for constructors, so their strings end after ") ".
	 */
	protected static String toUmlString(MethodDeclaration method, String signature) {
		int m = method.getModifiers();
		if (Modifier.isPublic(m)) {
			signature += "+";
		} else if (Modifier.isPrivate(m)) {
			signature += "-";
		} else if (Modifier.isProtected(m)) {
			signature += "#";
		}
		signature += method.getName().getIdentifier();
		signature += "(";
		List<SingleVariableDeclaration> pars = method.parameters();
		for (int pi = 0; pi< pars.size(); pi++){
			SingleVariableDeclaration par = pars.get(pi);
			if (pi>0){
				signature += ", ";
			}
			String d = "";
			for (Object x : par.extraDimensions()){
				d += "[]";
			}
			String parSig = String.format("%s: %s%s", par.getName().getIdentifier(), par.getType().toString(), d);
			signature += parSig;
		}
		signature += ") ";
		if (method.getReturnType2() != null)
		signature += ": " + method.getReturnType2().toString();
		return signature;
	}

	/**
	 * Convert an AST node into uml string: field, method.
	 * @param selected the AST node (field/method) under inspection.
	 * @return uml string
	 */
	public String autoToUmlString(ASTNode selected) {
    	// Any node other than a field or method declaration yields null.
    	String signature = "";
		if (selected instanceof FieldDeclaration) {
			signature = toUmlString((FieldDeclaration) selected, signature);
		}else if (selected instanceof MethodDeclaration) {
			signature = toUmlString((MethodDeclaration) selected, signature);
		}else { // it should not reach here.
			signature = null;
		}
		return signature;
	}
	/**
	 * The separator is drawn half a row below the last field, and the first method's baseline
	 * falls a full row below it.
	 */
	private static int processClassTargetFieldsMembersGap(boolean render, Graphics2D graphics, int width, int y) {
		y += FIELDS_MEMBER_GAP;
		if (render)
		{
			// draw a line between fields and methods
			graphics.setColor(borderColor);
			graphics.drawLine(0, y, width, y);
		}
		return y;
	}
    /**
     * Fields follow the same per-row steps as methods but use genFieldId for hit-testing and
     * selection.
     */
    private static int processClassTargetFields(boolean render, Graphics2D graphics, int x, int y, int width, FieldDeclaration[] fields,boolean search, MemberContainer searchContainer, String selectedMember)
    {
		for (int i = fields.length - 1; i >= 0; i--)  {

            FieldDeclaration field = fields[i];

			y += TEXT_HEIGHT;


			String signature = toUmlString(field, "");

			if (render) {
				// draw the background if this member is selected
				processClassTargetMemberSelected(graphics, x, y, width, field, selectedMember);

				if (Modifier.isStatic(field.getModifiers())) {
					graphics.setFont(underlineFont);
				}
				else {
					graphics.setFont(standardFont);
				}
				graphics.setColor(textcolor);
				graphics.drawString(signature, x, y);
			}

			if(search && searchContainer.isOverlap(y))
			{
				searchContainer.overlappedID = MemberSelection.genFieldId(field);
			}

		}
		return y;
	}

	/**
	 * Check if a class member has been selected. If so, mark it as selected
	 * by drawing a translucent dark background behind it.
	 */
	private static void processClassTargetMemberSelected(Graphics2D graphics, int x, int y, int width, ASTNode sourceMember, String selectedMember) {
		// Only method and field declarations can be selected; for any other node the method
		// returns without drawing.
		String id ="";
		if (sourceMember.getNodeType() == ASTNode.METHOD_DECLARATION){
			id = MemberSelection.genMethodId((MethodDeclaration)sourceMember);
		} else if (sourceMember.getNodeType() == ASTNode.FIELD_DECLARATION){
			id = MemberSelection.genFieldId((FieldDeclaration) sourceMember);
		}else{
			return;
		}

		// The band is shifted 3 pixels below the baseline to cover descenders, moved 1 pixel left
		// and drawn 6 pixels narrower; alpha 65 of 255 keeps the text readable. With baseline 48
		// and 16-pixel rows it fills y 35 to 50.
		if (selectedMember != null && selectedMember.equals(id)) {
			x--;
			y += 3;
			int height = TEXT_HEIGHT;
			width -= 6;

			graphics.setColor(new Color(0,0,0, 65));
			graphics.fillRect(x, y - height, width, height);
		}
    }

    /**
     * Moves y below the header and replaces height with the measured compartment height, keeping x
     * and width.
     */
    protected Rectangle calculateMemberBound(MemberClassTarget classTarget, ClassRole classRole, final int x, int y, int width,
			int height) {
		y += calculateClassTargetExtensionY(classRole);

		height = calculateClassTargetHeight(classTarget, width, height);

		// Create a rectangle that defines the bounds of the interior
		Rectangle memberBound = new Rectangle(x, y, width, height);
		return memberBound;
	}

}
