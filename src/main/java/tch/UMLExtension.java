package tch;

import bluej.extensions.BlueJ;
import bluej.extensions.Extension;
import bluej.extensions.MenuGenerator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import tch.association.AssociatesDependencyManager;
import tch.cls.MemberClassTargetExtPainter;
import tch.cls.MemberClassTargetManager;
import tch.comment.CommentTargetManager;
import tch.uc.actor.ActorTargetManager;
import tch.uc.assoc.UCAssocDependencyManager;
import tch.uc.usecase.UsecaseTargetManager;

/**
 * The start of the extension. The host calls startup, which creates the managers and registers
 * each with the host for every hook it implements. The order of registration is the order of the
 * tool buttons. It also hands the host the Tools menu item that shows or hides the use-case
 * buttons.
 */
public class UMLExtension extends Extension {
	/** Whether the use-case buttons show; a menu item made later starts from it. */
	private boolean usecaseShown = true;

	@Override
	public void startup(BlueJ bluej) {
		MemberClassTargetManager classes = new MemberClassTargetManager(new MemberClassTargetExtPainter());
		ActorTargetManager actors = new ActorTargetManager();
		UsecaseTargetManager usecases = new UsecaseTargetManager();
		UCAssocDependencyManager ucAssocs = new UCAssocDependencyManager();
		Object[] managers = { new AssociatesDependencyManager(), actors, usecases, ucAssocs,
				new CommentTargetManager(), classes };
		for (Object manager : managers)
			bluej.addHookListener(manager);
		bluej.addPackageListener(classes);
		bluej.setMenuGenerator(new MenuGenerator() {
			@Override
			public JMenuItem getToolsMenuItem() {
				JCheckBoxMenuItem item = new JCheckBoxMenuItem("Use Case", usecaseShown);
				item.addActionListener(e -> {
					usecaseShown = item.isSelected();
					actors.displayUsecase(usecaseShown);
					usecases.displayUsecase(usecaseShown);
					ucAssocs.displayUsecase(usecaseShown);
				});
				return item;
			}
		});
	}
}
