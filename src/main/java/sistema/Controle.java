/*
 * Sits between the network service and the Swing window: it owns the game table (Mesa), passes
 * menu requests to Servico and turns moves into screen changes. conectar creates the table, so it
 * must run before any method that touches it, and both setters must be called first. Local moves
 * leave through interagir; moves from the opponent arrive through executarInteracao. The isRemoto
 * flag on embaralhar, desvirar, selecionar and passar picks the screen and error dialogs each side
 * gets.
 */
package sistema;

import interacao.Interacao;
import interacao.InteracaoEmbaralhar;

import java.util.ArrayList;
import java.util.Random;

import regras.Ficha;
import regras.Jogador;
import regras.Mesa;

public class Controle {

	private Servico servico;
	private Visualizacao visualizacao;
	private Mesa mesa;

	public void setServico(Servico servico) {
		this.servico = servico;
	}

	public void setVisualizacao(Visualizacao visualizacao) {
		this.visualizacao = visualizacao;
	}

	/**
	 * A fresh table is built before the connection attempt, so it exists even when connecting
	 * fails.
	 */
	public boolean conectar(String nome, String servidor) {
		this.mesa = new Mesa();
		this.mesa.setNomeJogadorLocal(nome);

		return servico.conectar(nome, servidor);
	}

	public boolean desconectar() {
		return servico.desconectar();
	}

	public boolean iniciar() {
		return servico.iniciar();
	}

	public boolean abandonar() {
		return servico.abandonar();
	}

	/**
	 * Runs when the service reports a match ended with error. Victory is shown only while a match
	 * is marked running; acaoAbandonar clears that mark first, so the side that left sees no
	 * victory.
	 */
	public void abandonado() {
		if (this.mesa.getIsPartidaEmAndamento())
			visualizacao.mostrarMensagem("Você venceu");
		
		this.mesa.setIsPartidaEmAndamento(false);
		visualizacao.construirTelaConectado();
	}

	public boolean reiniciar() {
		return servico.reiniciar();
	}

	public void executarIniciar() {
		String nomeAdversario = this.servico.getNomeAdversario();
		this.mesa.setNomeJogadorRemoto(nomeAdversario);
		boolean iniciouLocal = this.mesa.getIniciouLocal();
		boolean reiniciouLocal = this.mesa.getReiniciouLocal();
		boolean isPartidaEmAndamento = this.mesa.getIsPartidaEmAndamento();
		// The three flags were read above, before this call, so the choices below use their values
		// from before the table is set up again.
		this.mesa.iniciar();

		// New match: the starter moves first and sends the shuffle seed. Restart during a match:
		// the side that asked is told it lost, the other moves first, and the asker sends the
		// seed.
		if (!isPartidaEmAndamento) {
			if (iniciouLocal) {
				this.mesa.setJogadorAtualLocal();
				interagir(new InteracaoEmbaralhar(new Random().nextInt()));
			} else
				this.mesa.setJogadorAtualRemoto();
		} else if (reiniciouLocal) {
			visualizacao.mostrarMensagem("Você perdeu");

			this.mesa.setJogadorAtualRemoto();
			interagir(new InteracaoEmbaralhar(new Random().nextInt()));
		} else {
			visualizacao.mostrarMensagem("Você venceu");

			this.mesa.setJogadorAtualLocal();
		}
	}

	public void executarNaoIniciar(String mensagem) {
		setIniciouLocal(false);
		visualizacao.mostrarMensagem(mensagem);
	}

	public void interagir(Interacao interacao) {
		// Servico.enviar sends the interaction and then runs it here; if sending throws, it never
		// runs locally.
		boolean enviou = this.servico.enviar(interacao);
		if (!enviou) {
			if (!interacao.getIsRemoto())
				visualizacao.mostrarMensagem("Falha de envio");
		}
	}

	public void executarInteracao(Interacao interacao) {
		interacao.executar(this);
	}

	public void embaralhar(int sementeAleatorio, boolean isRemoto) {
		this.mesa.embaralhar(sementeAleatorio);

		// The current player flips first, whichever side sent the seed.
		if (this.mesa.getJogadorAtual() != this.mesa.getJogadorLocal())
			this.visualizacao.construirTelaAguardando();
		else
			this.visualizacao.construirTelaDesvirando();
	}

	public void desvirar(int posicao, boolean isRemoto) {
		// Read before desvirar, since the flip may change it: when the extra tile was already face
		// up, a local flip moves on to selection, else the player keeps flipping.
		boolean isFichaExtraDesvirada = this.mesa.getIsFichaExtraDesvirada();
		boolean desvirou = this.mesa.desvirar(posicao);
		if (desvirou) {
			if (isRemoto)
				visualizacao.construirTelaAguardando();
			else if (isFichaExtraDesvirada)
				visualizacao.construirTelaSelecionando();
			else
				visualizacao.construirTelaDesvirando();
		} else {
			if (!isRemoto)
				visualizacao.mostrarMensagem("Ficha já desvirada");
		}
	}

	public void selecionar(int posicao, boolean isRemoto) {
		boolean selecionado = this.mesa.selecionar(posicao);
		if (selecionado) {
			if (isRemoto)
				visualizacao.construirTelaAguardando();
			else
				visualizacao.construirTelaSelecionando();
		} else {
			if (!isRemoto)
				visualizacao.mostrarMensagem("Ficha não desvirada");
		}
	}

	public void passar(boolean isRemoto) {
		// On success the turn changes: the side that passed waits and the other side flips. On
		// failure the passer keeps selecting.
		boolean passou = this.mesa.passar();
		if (passou) {
			if (isRemoto)
				visualizacao.construirTelaDesvirando();
			else
				visualizacao.construirTelaAguardando();
		} else {
			if (isRemoto)
				visualizacao.construirTelaAguardando();
			else
				visualizacao.construirTelaSelecionando();
		}

		// The end check runs after every pass attempt, local or remote; when the match ends, each
		// side shows its own result and calls finalizar itself.
		boolean fimPartida = this.mesa.verificarFim();
		if (fimPartida) {
			// Ended before the result is shown, so an opponent's finalizar arriving meanwhile
			// adds no "Você venceu".
			this.mesa.finalizar();
			if (this.mesa.isLocalVencedor())
				visualizacao.mostrarMensagem("Voce venceu");
			else if (this.mesa.isRemotoVencedor())
				visualizacao.mostrarMensagem("Voce perdeu");
			else
				visualizacao.mostrarMensagem("Voce empatou");

			boolean finalizado = this.servico.finalizar();
			if (finalizado)
				visualizacao.construirTelaConectado();
			else
				visualizacao.mostrarMensagem("Erro ao finalizar");
		}
	}

	public void setIniciouLocal(boolean value) {
		this.mesa.setIniciouLocal(value);
	}

	public void setReiniciouLocal(boolean value) {
		this.mesa.setReiniciouLocal(value);
	}

	public void setIsPartidaEmAndamento(boolean value) {
		this.mesa.setIsPartidaEmAndamento(value);
	}

	public ArrayList<Ficha> getFichas() {
		return this.mesa.getFichas();
	}

	public Jogador getJogadorLocal() {
		return this.mesa.getJogadorLocal();
	}

	public Jogador getJogadorRemoto() {
		return this.mesa.getJogadorRemoto();
	}

	public Jogador getJogadorAtual() {
		return this.mesa.getJogadorAtual();
	}
}
