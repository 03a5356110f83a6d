/*
 * Shows the disconnected screen, then creates Controle and Servico and links the view and the
 * service to the controller, and the controller back to both.
 */
package renteria;

import sistema.Controle;
import sistema.Servico;
import sistema.Visualizacao;

public class Jogo {


	public static void main(String[] args) {
		Visualizacao visualizacao = new Visualizacao();
		visualizacao.construirTelaDesconectado();

		Controle controle = new Controle();
		Servico servico = new Servico();

		visualizacao.setControle(controle);
		servico.setControle(controle);
		controle.setVisualizacao(visualizacao);
		controle.setServico(servico);
	}
}
